/*
 * Loads and checks the license shipped as the asset BJCAMobile.lic. loadLicense reads the asset,
 * Base64-decodes it into tagged text, pulls each field out with LicenseTextParser and fills a
 * LicenseInfoBean. The bean is returned only after three checks pass in order: verifySignature
 * proves tbs was signed by a certificate issued under the embedded CA whose common name is
 * 产品授权管理员; the SHA-1 of the app's encoded package name must equal hwinfo; and the current time
 * must not be after the end date. Each failed check throws LicenseVerifyException.
 */
package cn.org.bjca.unifysdk.license;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import cn.org.bjca.unifysdk.bean.LicenseInfoBean;
import cn.org.bjca.unifysdk.util.AppIdEncoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;

public class LicenseLoader {

	/**
	 * 识读license文件
	 * 
	 * @param context  上下文
	 * @return 识读结果
	 */
	public static LicenseInfoBean loadLicense(Context context) throws LicenseVerifyException{
		// The whole asset is read in one call into a buffer sized by available(); a missing asset
		// raises IOException, which is rethrown as LicenseVerifyException.
		byte [] bs=null;
		try {
			InputStream is = context.getAssets().open("BJCAMobile.lic");
			bs = new byte[is.available()];
			is.read(bs);
			is.close();
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new LicenseVerifyException("未找到license文件");
		}
		// The asset holds Base64 text; decoding yields tagged text such as <sn>…</sn>, from which
		// each field below is taken. A missing tag gives an empty string, and for start or end
		// that empty string makes parseDate throw a RuntimeException rather than
		// LicenseVerifyException.
		String text = new String(Base64.decode(new String(bs), Base64.NO_WRAP));
		String version=LicenseTextParser.extractTagValue(text, "version");
		String sn=LicenseTextParser.extractTagValue(text, "sn");
		String productname=LicenseTextParser.extractTagValue(text, "productname");
		String productversion=LicenseTextParser.extractTagValue(text, "productversion");
		String type=LicenseTextParser.extractTagValue(text, "type");
		Date start=LicenseTextParser.parseDate(LicenseTextParser.extractTagValue(text, "start"));
		Date end=LicenseTextParser.parseDate(LicenseTextParser.extractTagValue(text, "end"));
		String hwinfo=LicenseTextParser.extractTagValue(text, "hwinfo");
		String signalg=LicenseTextParser.extractTagValue(text, "signalg");
		String signvalue=LicenseTextParser.extractTagValue(text, "signvalue");
		String signcert=LicenseTextParser.extractTagValue(text, "signcert");
		String tbs=LicenseTextParser.extractTagValue(text, "tbs");
		LicenseInfoBean licenseInfo=new LicenseInfoBean();
		licenseInfo.setVersion(version);
		licenseInfo.setSn(sn);
		licenseInfo.setProductname(productname);
		licenseInfo.setProductversion(productversion);
		licenseInfo.setType(type);
		licenseInfo.setStart(start);
		licenseInfo.setEnd(end);
		licenseInfo.setHwinfo(hwinfo);
		licenseInfo.setSignalg(signalg);
		licenseInfo.setSignvalue(signvalue);
		licenseInfo.setSigncert(signcert);
		licenseInfo.setTbs(tbs);
		// Runs before the app and date checks, so a license whose tbs or signature does not verify
		// fails here even if its hwinfo and end date would match.
		verifySignature(signvalue,signalg,tbs,signcert);
		//验证应用唯一标识和license文件是否匹配
		String c=AppIdEncoder.encode("Android_"+getPackageName(context));
		// hwinfo must hold the Base64 of the SHA-1 of exactly this wrapped string; SHA-1 gives 20
		// bytes, which Base64 turns into 28 characters, and the comparison ignores letter case.
		String mac="<mac>"+c+"</mac>";
		String hash1=Base64.encodeToString(sha1(mac.getBytes()),Base64.NO_WRAP);
		if (!hash1.equalsIgnoreCase(hwinfo)) {
			throw new LicenseVerifyException("应用唯一标识和license文件不匹配");
		}
		//验证有效期
		TimeZone defaultTZ = TimeZone.getTimeZone("GMT+8");
		// This sets the default time zone of the whole process, not only of this method. The
		// comparison itself uses instants, and end is midnight GMT+8 of the end day, so the
		// license fails from just after 00:00 GMT+8 on that day.
		TimeZone.setDefault(defaultTZ);
		Date date=Calendar.getInstance().getTime();
		if (date.after(end)) {
			throw new LicenseVerifyException("License授权已过期");
		}
		return licenseInfo;
	}

	/**
	 * Returns the name PackageManager reports for this context's package, or an empty string if
	 * the lookup fails, in which case loadLicense hashes the encoding of just "Android_".
	 */
	public static String getPackageName(Context context){
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		String packageName = "";
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			packageName = packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageName;
	}
	/**
	 * Splits a distinguished name on commas, then each part on '=', keying by the trimmed,
	 * upper-cased name, so "CN=Foo, O=Bar" gives CN→Foo and O→Bar. A later duplicate key
	 * overwrites an earlier one, and a part with no '=' throws ArrayIndexOutOfBoundsException.
	 */
	private static Properties parseProperties(String dn) {
		Properties ret = new Properties();
		String[] pl = dn.split(",");
		for (int i = 0; i < pl.length; i++) {
			String[] p = pl[i].split("=");
			ret.setProperty(p[0].trim().toUpperCase(), p[1].trim());
		}
		return ret;
	}

	/**
	 * Returns the CN value, or an empty string when the name has none, which then fails the signer
	 * name check.
	 */
	private static String getCommonName(String dn) {
		Properties p = parseProperties(dn);
		return p.getProperty("CN", "");
	}

	/**
	 * Checks in order that signvalue is a valid signalg signature over tbs under signcert's key,
	 * that signcert was signed by the embedded CA, and that its CN is 产品授权管理员. Parsing and crypto
	 * exceptions are caught below and rethrown as LicenseVerifyException with the cause's message
	 * appended.
	 */
	private static void verifySignature(String signvalue,String signalg,String tbs,String signcert) throws LicenseVerifyException{
		try{
			//CA根证书
			final String TEMP_ROOT_CA_CERT_BASE64 = "MIIEiDCCA3CgAwIBAgIKEAAAAAAAAAIAAjANBgkqhkiG9w0BAQUFADBaMQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTEdMBsGA1UECwwUUHVibGljIFRydXN0IFJvb3QgQ0ExHTAbBgNVBAMMFFB1YmxpYyBUcnVzdCBSb290IENBMB4XDTA1MDEwMTA4MDAwMFoXDTI0MTIzMTA4MDAwMFowUjELMAkGA1UEBhMCQ04xDTALBgNVBAoMBEJKQ0ExGDAWBgNVBAsMD1B1YmxpYyBUcnVzdCBDQTEaMBgGA1UEAwwRUHVibGljIFRydXN0IENBLTEwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQC8HFQIaqUVTNX9mSB7Ymn7bKz6pjckK/N4iLaC2wDvL/OcAAnctU8BZ6Ootv2TiS7mtdIT636eN23kvGy4mWrL3a2kCS+NQwk6Xh7gW1VB9lvNDu1KpjxZ7KKncpfyHgedxSWQAQQewixNVgLNU3S60waxFQ4ppjixYJXhSacqxvDVeR79vYX/FxAi0pWJ+tmbvBpDsr4A4k89LdeE8AafErGL8GM/Kji+rSTVoMSrG04JrzXXDxEYPeAEemcOn4WqwfDFkg/wcIvLmdUbackBRmfR5Sbge5yKUEt/JBOfv5BmHu34zFrU8BUXMz1uQcfc37VyIYEMQGGl1R5obOTnAgMBAAGjggFWMIIBUjAfBgNVHSMEGDAWgBRgV2OcMBtwogEDmdLaNvRpCMA8pTAdBgNVHQ4EFgQUrDvsrwyjUA7vr6+0T2w729FX0okwDAYDVR0PBAUDAwcGADA/BgNVHSAEODA2MDQGADAwMC4GCCsGAQUFBwIBFiJodHRwOi8vd3d3LmJqY2Eub2cuY24vY3BzL2Nwcy5odG1sMA8GA1UdEwQIMAYBAf8CAQIwga8GA1UdHwSBpzCBpDBzoHGgb6RtMGsxCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARCSkNBMR0wGwYDVQQLDBRQdWJsaWMgVHJ1c3QgUm9vdCBDQTEdMBsGA1UEAwwUUHVibGljIFRydXN0IFJvb3QgQ0ExDzANBgNVBAMTBnB0cm9vdDAtoCugKYYnaHR0cDovL2xkYXAuYmpjYS5vcmcuY24vYXJsL3B0cm9vdC5jcmwgMA0GCSqGSIb3DQEBBQUAA4IBAQBzt6iN086M2tHqf86Iz9moALhCWgtY3LD0INjedUahaOXwl0lg2Q4iKes7D+UDee9A/DFM1AmVH2WVkZYlouG8zkILtSpBJVTQVVWct3gtGMw0pqUrBE+cNrMXT3GdHlwF64FjyDG8xgSwzLxzkMnv+EMpHqGxGvik2kx/47Sb6KTTSwC4O0vqhesJwQpfHh4eqkl8/caTzae8N3uEPiI++PEGu8iskmU//2LIuxvRITdi0yaYZ3xIe1gYYW38XsiupjCePf8MGX6Ltow5oAPe9xhisujFWWdk5pUkpyQCSQFlYjIE0ZZEkwTc6KEXY5C0rMAORiY0bt5ZoZAgjT9k";
			byte[] caCertBuf = Base64.decode(TEMP_ROOT_CA_CERT_BASE64, Base64.NO_WRAP);
			//verify signeddata signature
			byte[] buf = Base64.decode(signcert, Base64.NO_WRAP);
			CertificateFactory fact = CertificateFactory.getInstance("X.509");
			InputStream is = new ByteArrayInputStream(buf);
			X509Certificate cer = (X509Certificate) fact.generateCertificate(is);
			Signature sign = Signature.getInstance(signalg);
			sign.initVerify(cer);
			// tbs becomes bytes in the platform default charset, so it must be encoded the same
			// way it was when signed; signalg must be an algorithm name the Signature provider
			// knows, or getInstance throws.
			sign.update(tbs.getBytes());
			boolean verify = sign.verify(Base64.decode(signvalue,Base64.NO_WRAP));
			if (!verify) {
				throw new LicenseVerifyException("license文件验签失败");
			}
			//verify ca
			is = new ByteArrayInputStream(caCertBuf);
			X509Certificate cacert = (X509Certificate) fact.generateCertificate(is);
			// verify returns nothing and throws when signcert's signature does not match the
			// embedded CA's public key, ending the check in the catch below.
			cer.verify(cacert.getPublicKey());
			//读取签名者使用者DN中CN,判断是否等于“产品授权管理员”
			String name = getCommonName(cer.getSubjectDN().toString());
			boolean cnVerify = name.equalsIgnoreCase("产品授权管理员");
			if (!cnVerify) {
				throw new LicenseVerifyException("license验证签名失败，不是有效的license签名者证书!");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new LicenseVerifyException("license验证签名失败："+e.getMessage());
		}
	}
	public static byte[] sha1(byte[] data) {
		try {
			// Returns the 20-byte SHA-1 digest; a failure to obtain the digest is rethrown
			// unchecked, so callers need no checked handling.
			MessageDigest digester = MessageDigest.getInstance("SHA1");
			byte[] digest = digester.digest(data);
			return digest;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
