/*
 * Builds and unpacks key envelopes in four pairs: a CMS EnvelopedData
 * (encodeEnvelop/decodeEnvelop); an SM2-protected key structure, in which an SM4-ECB key wraps a
 * private key and SM2 encryption wraps the SM4 key (sm2EnvelopedKey/decodeSM2EnvelopedKey); a
 * little-endian length-prefixed DESede/RSA layout (genCARsaPriKeyEnvelop/parseCARsaPriKeyEnvelop);
 * and a big-endian 2-byte-prefixed SM2 layout (genCASM2PriKeyEnvelop/parseCASm2PriKeyEnvelop).
 * Every instance method sends its key generation and cipher calls to the provider given to the
 * constructor. The static methods convert between EncryptedValue and Sm2EnvelopedKey encodings
 * without a provider. The parse methods only split the binary layouts, and callers decrypt the
 * parts themselves.
 */
package cn.org.bjca.gaia.assemb.util;

import cn.org.bjca.gaia.asn1.ASN1BitString;
import cn.org.bjca.gaia.asn1.ASN1Encodable;
import cn.org.bjca.gaia.asn1.ASN1EncodableVector;
import cn.org.bjca.gaia.asn1.ASN1InputStream;
import cn.org.bjca.gaia.asn1.ASN1Integer;
import cn.org.bjca.gaia.asn1.ASN1ObjectIdentifier;
import cn.org.bjca.gaia.asn1.ASN1OctetString;
import cn.org.bjca.gaia.asn1.BERTaggedObject;
import cn.org.bjca.gaia.asn1.DERBitString;
import cn.org.bjca.gaia.asn1.DERNull;
import cn.org.bjca.gaia.asn1.DEROctetString;
import cn.org.bjca.gaia.asn1.DERSequence;
import cn.org.bjca.gaia.asn1.DERSet;
import cn.org.bjca.gaia.asn1.DERTaggedObject;
import cn.org.bjca.gaia.asn1.cms.ContentInfo;
import cn.org.bjca.gaia.asn1.cms.EncryptedContentInfo;
import cn.org.bjca.gaia.asn1.cms.EnvelopedData;
import cn.org.bjca.gaia.asn1.cms.KeyTransRecipientInfo;
import cn.org.bjca.gaia.asn1.cms.RecipientInfo;
import cn.org.bjca.gaia.asn1.crmf.EncryptedValue;
import cn.org.bjca.gaia.asn1.gm.GMObjectIdentifiers;
import cn.org.bjca.gaia.asn1.pkcs.IssuerAndSerialNumber;
import cn.org.bjca.gaia.asn1.x509.AlgorithmIdentifier;
import cn.org.bjca.gaia.asn1.x509.Certificate;
import cn.org.bjca.gaia.assemb.base.GaiaProvider;
import cn.org.bjca.gaia.assemb.base.JeProvider;
import cn.org.bjca.gaia.assemb.constant.AlgConstant;
import cn.org.bjca.gaia.assemb.exception.PkiException;
import cn.org.bjca.gaia.assemb.param.AlgPolicy;
import cn.org.bjca.gaia.assemb.param.BjcaKey;
import cn.org.bjca.gaia.assemb.param.BjcaKeyPair;
import cn.org.bjca.gaia.assemb.param.GenKeyParam;
import cn.org.bjca.gaia.assemb.param.IVParam;
import cn.org.bjca.gaia.assemb.param.SymmCipherParam;
import cn.org.bjca.gaia.assemb.structure.BjcaEnvelop;
import cn.org.bjca.gaia.assemb.structure.SM2Cipher;
import cn.org.bjca.gaia.assemb.structure.Sm2EnvelopedKey;
import cn.org.bjca.gaia.util.Arrays;
import cn.org.bjca.gaia.util.Pack;
import cn.org.bjca.gaia.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

public class EnvelopUtil {

	/**
	 * Receives every genSymmKey, encrypt and decrypt call made by instance methods; the static
	 * conversion methods never touch it.
	 */
	private GaiaProvider provider;

	public EnvelopUtil(GaiaProvider provider) {
		this.provider = provider;
	}

	/**
	 * Reads b as little-endian: b[0] is the lowest byte, and b[2] and b[3] are added only when
	 * present. At least two bytes are needed, and bytes past the fourth are ignored. For example,
	 * {0x34, 0x12} gives 0x1234 = 4660.
	 */
	public static int ByteToInt(byte[] b) {

		int len1 = (b[0] & 0xff) | ((b[1] & 0xff) << 8);
		if (b.length > 2) {
			len1 = len1 | ((b[2] & 0xff) << 16);
		}
		if (b.length > 3) {
			len1 = len1 | ((b[3] & 0xff) << 24);
		}
		return len1;
	}

	private static byte[] back(byte[] data) {
		byte[] bn = new byte[data.length];
		// 注意，这里原数组反序索引为data.length-i-1，依次替换新数组各角标位置元素
		for (int i = 0; i < data.length; i++)
			bn[i] = data[data.length - i - 1];
		return bn;
	}

	/**
	 * Reverses the bytes so ByteToInt can read a big-endian field; for example, {0x00, 0x20}
	 * becomes {0x20, 0x00} and yields 32. parseCASm2PriKeyEnvelop uses it on each 2-byte length
	 * prefix.
	 */
	private static int bigEndianByteToInt(byte[] b) {
		byte[] bLittle = back(b);
		return ByteToInt(bLittle);
	}

	/**
	 * 将EncryptedValue对象转换为Sm2EnvelopedKey对象
	 * 
	 * @param bjcaEnvelope
	 *            EncryptedValue格式的SM2保护密钥
	 * @param provatePublicKey
	 *            SM2公钥
	 * @return Sm2EnvelopedKey类
	 * @throws PkiException
	 *             构造数字信封对象失败
	 * 
	 */
	public static Sm2EnvelopedKey encryptedValueToSm2EnvelopedKey(
			byte[] bjcaEnvelope, PublicKey provatePublicKey)
			throws PkiException {
		// Reduces the JCA public key to the raw key bytes from KeyPairUtil.convertPublicKey and
		// defers to the byte[] overload, which stores them as the SM2 public key bit string.
		return encryptedValueToSm2EnvelopedKey(bjcaEnvelope,
				KeyPairUtil.convertPublicKey(provatePublicKey).getKey());
	}

	/**
	 * Keeps bytes 2 and 3 of ByteArrayUtil.intToByte's result as a 2-byte length field, so any
	 * higher bytes of i are dropped. parseCASm2PriKeyEnvelop reads these fields back big-endian.
	 */
	private byte[] getLastTwoBytesOfInt(int i) {
		byte[] trueBytes = new byte[2];
		byte[] intBytes = ByteArrayUtil.intToByte(i);
		System.arraycopy(intBytes, 2, trueBytes, 0, 2);
		return trueBytes;
	}

	/**
	 * 将Sm2EnvelopedKey对象转换为EncryptedValue对象
	 * 
	 * @param sm2EnvelopedKey
	 *            SM2保护密钥，数字信封的格式
	 * @return EncryptedValue EncryptedValue类
	 * @throws PkiException
	 *             构造数字信封对象失败
	 * 
	 */
	public static EncryptedValue sm2EnvelopedKeyToEncryptedValue(
			byte[] sm2EnvelopedKey) throws PkiException {
		EncryptedValue encryptedValueData;
		try {
			Sm2EnvelopedKey sm2EnvelopedKeyData = new Sm2EnvelopedKey(
					sm2EnvelopedKey);
			// The whole DER-encoded SM2Cipher becomes the bit string content;
			// encryptedValueToSm2EnvelopedKey parses it back with new
			// SM2Cipher(encSymmKey.getOctets()).
			byte[] tempSm2EncryptPri = sm2EnvelopedKeyData.getSymEncryptedKey()
					.getEncoded();
			DERBitString encSymmKey = new DERBitString(tempSm2EncryptPri);
			ASN1BitString sm2SignPubKey = sm2EnvelopedKeyData.getSm2PublicKey();
			DERBitString encValue = sm2EnvelopedKeyData.getSm2EncPrivateKey();
			AlgorithmIdentifier symmAlg = sm2EnvelopedKeyData.getSymAlgId();
			AlgorithmIdentifier keyAlg = new AlgorithmIdentifier(
					GMObjectIdentifiers.sm2encrypt);

			// Intended algorithm and value hint stay null, and the envelope's SM2 public key is
			// not placed in the result, so converting back needs the public key supplied
			// separately.
			encryptedValueData = new EncryptedValue(null, symmAlg, encSymmKey,
					keyAlg, null, encValue);

		} catch (IOException e) {
			throw new PkiException("11013003",
					"构造数字信封对象失败", e);
		}

		return encryptedValueData;
	}

	/**
	 * 数字信封解密，用于解密带封装结构的信封，采用的解密方式为标准的CMS数字信封的解密方式
	 * 
	 * @param priKey
	 *            解密私钥
	 * @param envelopeData
	 *            数字信封
	 * @return 解密后的明文数据
	 * @throws PkiException
	 *             数字信封解密失败
	 */
	@SuppressWarnings("unchecked")
	public byte[] decodeEnvelop(BjcaKey priKey, byte[] envelopeData)
			throws PkiException {
		try {
			// Only a ContentInfo wrapping EnvelopedData is accepted; any parse, cast or provider
			// failure below is rewrapped by the final catch.
			ContentInfo ci = ContentInfo.getInstance(new ASN1InputStream(
					new ByteArrayInputStream(envelopeData)).readObject());
			EnvelopedData ed = EnvelopedData.getInstance(ci.getContent());
			// Only the first RecipientInfo is read, so the private key must match that recipient.
			ASN1Encodable info = RecipientInfo.getInstance(ed.getRecipientInfos()
					.getObjects().nextElement()).getInfo();
			// Other recipient kinds fail this cast and end up as the 11013002 error.
			KeyTransRecipientInfo ktri = (KeyTransRecipientInfo) info;
			String kaStr = AlgConstant.convertOidToAlgName(ktri
					.getKeyEncryptionAlgorithm().getAlgorithm());
			AlgPolicy keyAlgPolicy = new AlgPolicy(kaStr);
			byte[] recKey = ktri.getEncryptedKey().getOctets();
			// The content-encryption key is recovered with the algorithm named by the
			// key-encryption OID and is then used as raw key bytes for the content cipher.
			byte[] cek = provider.decrypt(keyAlgPolicy, priKey, recKey);

			EncryptedContentInfo eci = ed.getEncryptedContentInfo();
			AlgorithmIdentifier contentAlgId = eci
					.getContentEncryptionAlgorithm();
			String symmAlg = AlgConstant.convertOidToAlgName(contentAlgId
					.getAlgorithm());
			AlgPolicy contentAlgPolicy = new AlgPolicy(symmAlg);
			ASN1Encodable asn1Params = contentAlgId.getParameters();
			// Only CBC algorithm names read parameters; for the other names the parameters are
			// ignored, which matches encodeEnvelop writing NULL there.
			if (symmAlg.contains("CBC")) {

				if (asn1Params == null) {
					// 如果算法OID是1.2.156.10197.1.104且没有IV，就按ECB模式解密
					if (contentAlgId.getAlgorithm().equals(
							new ASN1ObjectIdentifier("1.2.156.10197.1.104"))) {
						contentAlgPolicy = new AlgPolicy("SM4/ECB/PKCS5Padding");
					} else {
						// Thrown inside the try, so the caller receives it wrapped again under the
						// same code by the outer catch.
						throw new PkiException("11013002",
								"数字信封解密失败 " + "缺少操作参数错误 CBC Mode lack Iv param");
					}
				} else {
					// The IV must be a plain OCTET STRING, the form encodeEnvelop writes; other
					// parameter types fail this cast.
					ASN1OctetString asn1Iv = (DEROctetString) asn1Params;
					IVParam ivParam = new IVParam();
					ivParam.setIv(asn1Iv.getOctets());
					contentAlgPolicy.setParam(ivParam);
				}
			}
			// kaStr is reused here for the symmetric key type derived from the content algorithm
			// name, not the key-encryption algorithm.
			kaStr = AlgConstant.convertSymmAlgToSymmKeyAlg(symmAlg);
			BjcaKey key = new BjcaKey(kaStr, cek);
			byte[] cipher = eci.getEncryptedContent().getOctets();
			return provider.decrypt(contentAlgPolicy, key, cipher);
		} catch (Exception e) {
			// Every failure, including the PkiException thrown above, comes out as 11013002 with
			// the original as cause.
			throw new PkiException("11013002",
					"数字信封解密失败", e);
		}
	}

	/**
	 * 解析SM2保护密钥：先用SM2私钥解密对称密钥，再用SM4-ECB不带填充模式解密私钥
	 * 
	 * @param p7
	 *            SM2私钥保护的密钥信封
	 * @param priKey
	 *            用来保护的密钥
	 * @return BjcaKeyPair 密钥对
	 * @throws PkiException
	 *             解析SM2保护密钥失败
	 */
	public BjcaKeyPair decodeSM2EnvelopedKey(byte[] p7, BjcaKey priKey)
			throws PkiException {
		try {
			// Reverses sm2EnvelopedKey: SM2-decrypts the SM4 key and then SM4-ECB-decrypts the
			// private key. Only IOException is translated here.
			Sm2EnvelopedKey sm2EnvelopedKeyData = new Sm2EnvelopedKey(p7);

			ASN1ObjectIdentifier symmAlg = sm2EnvelopedKeyData.getSymAlgId()
					.getAlgorithm();
			// 绑定对称密钥算法
			if (!symmAlg.equals(GMObjectIdentifiers.sms4_ecb)) {
				throw new PkiException("11013007",
						"SM2保护密钥算法标识不匹配");
			}
			SM2Cipher symmKey = sm2EnvelopedKeyData.getSymEncryptedKey();
			ASN1BitString sm2SignPubKey = sm2EnvelopedKeyData.getSm2PublicKey();
			ASN1BitString encValue = sm2EnvelopedKeyData.getSm2EncPrivateKey();

			// 执行对称密钥解密操作
			AlgPolicy policy = new AlgPolicy("SM2");
			// The SM2 ciphertext is passed in its DER-encoded SM2Cipher form, as sm2EnvelopedKey
			// built it.
			byte[] decryptSymKey = provider.decrypt(policy, priKey,
					symmKey.getEncoded());

			// SM4/ECB/NoPadding
			BjcaKey sm4Key = new BjcaKey("SM4", decryptSymKey);
			AlgPolicy sm4Policy = new AlgPolicy("SM4/ECB/NoPadding");
			// 根据sm4解密私钥
			byte[] decryptPrivate = provider.decrypt(sm4Policy, sm4Key, encValue
					.getOctets());

			// The public key is taken as stored in the envelope; it is not recomputed from the
			// decrypted private key.
			BjcaKey signPubKey = new BjcaKey("SM2_Public",
					sm2SignPubKey.getOctets());

			BjcaKey childPriKey = new BjcaKey("SM2_Private", decryptPrivate);
			BjcaKeyPair keyPair = new BjcaKeyPair(signPubKey, childPriKey);

			return keyPair;

		}catch (IOException e) {

			throw new PkiException("11013006",
					"SM2保护密钥解析失败", e);

		}

	}

	/**
	 * 
	 * 数字信封加密，用于构造带封装结构的数字信封，采用的加密方式为标准的CMS数字信封的加密方式
	 * 
	 * @param asymPolicy
	 *            非对称算法策略
	 * @param symmPolicy
	 *            对称算法策略
	 * @param x509CertBase64
	 *            加密公钥base64
	 * @param content
	 *            需要加密的明文数据
	 * @return byte[] 加密后的数字信封数据
	 * @throws PkiException
	 *             数字信封加密失败
	 * @see 生成数字信封，采用标准的CMS数字信封的数据结构
	 *      EnvelopedData::=SEQUENCE{Version，RecipientInfo，EncryptedContentInfo
	 *      }
	 */
	public byte[] encodeEnvelop(AlgPolicy asymPolicy, AlgPolicy symmPolicy,
			String x509CertBase64, byte[] content) throws PkiException {
		// Rejects unsupported algorithm names before anything else; the check happens outside the
		// try, so this error is not rewrapped.
		if (!AlgConstant.checkEnvelopSymmEncDecAlg(symmPolicy.getPolicyType())
				|| !AlgConstant.checkAsymEncDecAlg(asymPolicy.getPolicyType())) {
			throw new PkiException("11013001",
					"数字信封加密失败 " + "不支持的算法类型 asymPolicy= "
							+ asymPolicy.getPolicyType() + " symmPolicy= "
							+ symmPolicy.getPolicyType());
		}

		try {
			// symmPolicy must carry a SymmCipherParam, which supplies the key generation
			// parameters, key length and IV.
			if (symmPolicy.getParam() == null) {
				throw new PkiException("11013001",
						"数字信封加密失败 " + "缺少操作参数错误 SymmCipherParam is null");
			}
			SymmCipherParam scp = (SymmCipherParam) symmPolicy.getParam();

			// generate symmetric key
			String symmKeyAlg = AlgConstant.convertSymmAlgToSymmKeyAlg(symmPolicy
					.getPolicyType());
			AlgPolicy genKeyPolicy = new AlgPolicy(symmKeyAlg,
					scp.getGenKeyParam());
			// A fresh symmetric key is generated for each call, so two envelopes of the same
			// content differ.
			BjcaKey key = provider.genSymmKey(genKeyPolicy, scp.getKeyLen());

			// symm encrypt content
			AlgPolicy symmEncPolicy = new AlgPolicy(symmPolicy.getPolicyType(),
					scp.getIvParam());
			// The IV used here must be the one written into contentAlgID below; for CBC names a
			// missing IvParam fails there and is reported as 11013001.
			byte[] cipherContent = provider.encrypt(symmEncPolicy, key, content);

			// asym encrypt symmetric key
			BjcaKey recKey = KeyPairUtil
					.certToKey(Base64.decode(x509CertBase64));
			byte[] k = key.getKey();
			// The recipient certificate is decoded twice: once as the encryption key here, and
			// again below for its issuer and serial number.
			byte[] encKey = provider.encrypt(asymPolicy, recKey, k);
			// construct spec structure
			ASN1Integer v0 = new ASN1Integer(0L);
			// Both v0 and v1 are version 0; v1 is the KeyTransRecipientInfo version and v0 the
			// EnvelopedData version.
			ASN1Integer v1 = new ASN1Integer(0L);

			Certificate cert = CertificateUtil.convertToCertificate(Base64.decode(x509CertBase64));
			// The recipient is identified by issuer and positive serial number, so the decrypting
			// party is matched by certificate rather than by key identifier.
			IssuerAndSerialNumber ias = new IssuerAndSerialNumber(cert.getIssuer(), cert.getSerialNumber().getPositiveValue());
			
			String kaAlgPolicyType = asymPolicy.getPolicyType();
			ASN1ObjectIdentifier kaOid = AlgConstant.convertAlgNameToEncryptOid(kaAlgPolicyType);
			DERNull dn = DERNull.INSTANCE;
			// The key-encryption AlgorithmIdentifier carries NULL parameters; decodeEnvelop reads
			// only its OID.
			AlgorithmIdentifier keyAlg = new AlgorithmIdentifier(kaOid, dn);

			DEROctetString ecKey = new DEROctetString(encKey);
			
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(v1);
			v.add(ias);
			v.add(keyAlg);
			v.add(ecKey);			
			// Hand-built KeyTransRecipientInfo: SEQUENCE { version, IssuerAndSerialNumber,
			// keyEncryptionAlgorithm, encryptedKey OCTET STRING }.
			DERSequence ktri = new DERSequence(v);
			
			DERSet ri = new DERSet(ktri);
	
			ASN1Encodable params = dn;
			// For CBC algorithms the IV travels as the OCTET STRING parameter; every other
			// algorithm gets NULL.
			if (symmPolicy.getPolicyType().contains("CBC")) {
				params = new DEROctetString(scp.getIvParam().getIv());
			}
			AlgorithmIdentifier contentAlgID = new AlgorithmIdentifier(
					AlgConstant.convertAlgNameToOid(symmPolicy.getPolicyType()),
					params);
			
			// The content type OID is chosen by the asymmetric policy, so it changes with the
			// recipient algorithm, not the content cipher.
			ASN1ObjectIdentifier ctype = AlgConstant.convertAlgToPkcs7DataOid(asymPolicy.getPolicyType());
			DEROctetString ec = new DEROctetString(cipherContent);
			// Implicit context tag [0]: the ciphertext OCTET STRING is retagged, which
			// decodeEnvelop reads back through getEncryptedContent.
			BERTaggedObject e = new BERTaggedObject(false, 0, ec);
			ASN1EncodableVector v1_ = new ASN1EncodableVector();
			v1_.add(ctype);
			v1_.add(contentAlgID);
			v1_.add(e);			
			DERSequence ectr = new DERSequence(v1_);
			
			ASN1EncodableVector v2 = new ASN1EncodableVector();
			v2.add(v0);
			v2.add(ri);
			v2.add(ectr);

			// EnvelopedData: SEQUENCE { version 0, recipientInfos SET, encryptedContentInfo }.
			DERSequence ed = new DERSequence(v2);
			
			ASN1ObjectIdentifier eden = AlgConstant.convertAlgToEnvelopedDataOid(asymPolicy.getPolicyType());
			// Explicit [0] wrapping as ContentInfo requires; the outer OID is also derived from
			// the asymmetric policy.
			DERTaggedObject dert = new DERTaggedObject(true, 0, ed);
			ASN1EncodableVector v3 = new ASN1EncodableVector();
			v3.add(eden);
			v3.add(dert);
	
			DERSequence ci = new DERSequence(v3);
			return ci.getEncoded();
		} catch (Exception e) {
			throw new PkiException("11013001",
					"数字信封加密失败", e);
		}

	}

	/**
	 * Passes the exchange private key as its raw bytes to the byte[] overload.
	 */
	public byte[] genCARsaPriKeyEnvelop(BjcaKey signPriKey,
			BjcaKey exchangePriKey) throws PkiException {
		return genCARsaPriKeyEnvelop(signPriKey, exchangePriKey.getKey());
	}

	public byte[] genCASM2PriKeyEnvelop(BjcaKey signPriKey,
			BjcaKey exchangePriKey) throws PkiException {

		// Seventeen slots: four 2-byte header fields followed by six length/value pairs in the
		// order merged below.
		byte[][] bytesArray = new byte[1 + 16][];

		// 生成SM4对称密钥，并用SM2加密
		BjcaKey SM4 = provider.genSymmKey(new AlgPolicy("SM4", new GenKeyParam(false)), 128);

		// The SM4 key is SM2-encrypted under signPriKey, and the resulting SM2Cipher is split into
		// x, y, hash and ciphertext below.
		byte[] SM2EncPubLc = provider.encrypt(new AlgPolicy("SM2"), signPriKey, SM4.getKey());

		// 用SM4加密交换私钥
		byte[] sm4EncryptedData = provider.encrypt(new AlgPolicy("SM4/ECB/NoPadding"),
				SM4, exchangePriKey.getKey());

		byte[] SM2LenData;
		byte[] SM2EncPriLenData;
		byte[] macData;
		byte[] macDataLen;
		byte[] xData;
		byte[] xDataLen;
		byte[] yData;
		byte[] yDataLen;
		try {
			// 从SM2密文中解析出各部分
			SM2Cipher cipher = new SM2Cipher(SM2EncPubLc);
			// SM2密文数据及其长度
			SM2LenData = cipher.getCipherText().getOctets();
			// Each length is stored in 2 bytes, so any part of 65536 bytes or more would lose its
			// high bytes.
			SM2EncPriLenData = getLastTwoBytesOfInt(SM2LenData.length);

			// 验证码及其长度
			macData = cipher.getHash().getOctets();
			macDataLen = getLastTwoBytesOfInt(macData.length);
			// BigInteger.toByteArray is minimal two's complement: a 256-bit coordinate may take 33
			// bytes with a sign byte, or fewer with leading zeros, which is why x and y carry
			// their own lengths.
			xData = cipher.getX().getValue().toByteArray();
			xDataLen = getLastTwoBytesOfInt(xData.length);
			yData = cipher.getY().getValue().toByteArray();
			yDataLen = getLastTwoBytesOfInt(yData.length);
		} catch (Exception e) {
			throw new PkiException("11013006",
					"SM2保护密钥解析失败", e);
		}
		int size = xData.length + yData.length + macData.length
				+ SM2LenData.length;
		// The 8 counts the four 2-byte length prefixes of x, y, mac and ciphertext; for example,
		// 32+32+32+16 = 112 gives a field value of 120.
		byte[] SM2EncPriSizeData = getLastTwoBytesOfInt(8 + size);

		// 由交换私钥计算出的公钥及其长度
		byte[] sm2MulData = JeProvider.getInstance().SM2PointMul(null, exchangePriKey.getKey());
		// Public point computed from the exchange private key, stored between the SM4 data and the
		// SM2 parts; parseCASm2PriKeyEnvelop skips over it.
		byte[] sm2MulDataLen = getLastTwoBytesOfInt(sm2MulData.length);

		// sm4加密过的私钥长度
		byte[] sm4EncryptedDataLen = getLastTwoBytesOfInt(sm4EncryptedData.length);

		// The first 2-byte field is written here, but the parser locates every later field from
		// its own length prefix.
		bytesArray[0] = getLastTwoBytesOfInt(sm4EncryptedData.length + 20
				+ signPriKey.getKey().length + size);
		// Together with the next two entries these are fixed 2-byte header fields; the parser
		// returns the second one (bytes 4 and 5) as data[2].
		bytesArray[1] = new byte[] { 0, 1 };
		bytesArray[2] = new byte[] { 4, 1 };
		bytesArray[3] = new byte[] { 1, 0 };

		bytesArray[4] = sm4EncryptedDataLen;
		bytesArray[5] = sm4EncryptedData;

		bytesArray[6] = sm2MulDataLen;
		bytesArray[7] = sm2MulData;

		// SM2密文各部分的总长度
		bytesArray[8] = SM2EncPriSizeData;

		// 公钥x的长度
		bytesArray[9] = xDataLen;
		bytesArray[10] = xData;

		// 公钥y的长度
		bytesArray[11] = yDataLen;
		bytesArray[12] = yData;

		// 验证码的长度
		bytesArray[13] = macDataLen;
		bytesArray[14] = macData;

		// SM2加密过的密钥长度
		bytesArray[15] = SM2EncPriLenData;
		bytesArray[16] = SM2LenData;

		// Concatenates the slots in index order, so reordering bytesArray changes the format that
		// parseCASm2PriKeyEnvelop expects.
		return ByteArrayUtil.merge(bytesArray);
	}

	/**
	 * 从RSA保护密钥封装结构中解出两部分密文
	 * 
	 * @param envelopData
	 *            保护密钥封装数据
	 * @return bytes[0] 对称加密的私钥密文 bytes[1] 加密的对称密钥
	 * @throws PkiException
	 *             数字信封解密失败
	 */
	public byte[][] parseCARsaPriKeyEnvelop(byte[] envelopData)
			throws PkiException {
		// 记录bytes的一个端点值
		int endPoint = 0;

		byte[] firstLenByte = new byte[4];
		System.arraycopy(envelopData, 0, firstLenByte, 0, 4);
		// Layout from genCARsaPriKeyEnvelop: [4-byte LE total][4-byte LE key length][encrypted
		// key][encrypted data]. Inputs shorter than 8 bytes make arraycopy throw
		// IndexOutOfBoundsException.
		int firstLen = Pack.littleEndianToInt(firstLenByte, 0);
		int firstDataLen = 4 + firstLen;

		endPoint = 4;

		// The total must account for every byte after the first four; for example, a 304-byte
		// input needs a total of 300.
		if (envelopData.length != firstDataLen) {
			throw new PkiException("11013002",
					"数字信封解密失败");
		}
		// 获取第二份密文长度
		byte[] secondLenByte = new byte[4];
		System.arraycopy(envelopData, endPoint, secondLenByte, 0, 4);
		int secondDataLen = Pack.littleEndianToInt(secondLenByte, 0);

		// 当前位置
		endPoint += 4;
		byte[] signPriKey = new byte[secondDataLen];
		System.arraycopy(envelopData, endPoint, signPriKey, 0, secondDataLen);
		endPoint += secondDataLen;

		// The remainder after the key-length field and the key: with total 300 and key length 256,
		// this is 300-256-4 = 40 bytes starting at offset 264.
		byte[] exchangePriKey = new byte[firstLen - secondDataLen - 4];
		System.arraycopy(envelopData, endPoint, exchangePriKey, 0,
				exchangePriKey.length);

		// Order is reversed from the byte layout: [0] is the DESede ciphertext and [1] the
		// RSA-encrypted DESede key.
		byte[][] r_key = new byte[2][];
		r_key[0] = exchangePriKey;
		r_key[1] = signPriKey;
		return r_key;
	}

	/**
	 * 解析SM2保护密钥封装结构
	 * 
	 * @param envelopData
	 *            SM2保护密钥封装数据
	 * @return bytes[0] SM4保护的密钥数据 bytes[1] 重新组装的SM2密文 bytes[2]
	 *         第二份数据密钥类型
	 * @throws PkiException
	 *             SM2保护密钥组装失败
	 */
	public byte[][] parseCASm2PriKeyEnvelop(byte[] envelopData)
			throws PkiException {

		// Walks the layout of genCASM2PriKeyEnvelop with a running offset, reading each 2-byte
		// big-endian length before its value, and re-encodes the SM2 parts as a DER SEQUENCE.
		byte[][] data = null;
		// 获得固定数据的总长度
		byte[] dataSize = new byte[2];
		// 获得第一份数据密钥类型
		byte[] keyType1 = new byte[2];
		// 获得第二份数据密钥类型
		byte[] keyType2 = new byte[2];
		data = new byte[3][];
		// 保护密钥
		byte[] signSM4Prote = new byte[2];
		// SM2数据的长度
		byte[] SM2DataLen = new byte[2];

		byte[] SM2EncPriLen = new byte[2];

		byte[] SM2Len = new byte[2];
		byte[] xTemp = new byte[2];
		byte[] yTemp = new byte[2];
		byte[] macTemp = new byte[2];
		byte[] sm4EncryPriSize = new byte[2];

		// 获取固定数据的长度
		System.arraycopy(envelopData, 0, dataSize, 0, dataSize.length);

		// 获得第一份数据密钥类型
		System.arraycopy(envelopData, dataSize.length, keyType1, 0,
				keyType1.length);

		// 获得第二份数据密钥类型
		System.arraycopy(envelopData, dataSize.length + keyType1.length, keyType2,
				0, keyType2.length);

		// 获得保护密钥的长度
		System.arraycopy(envelopData, dataSize.length + keyType1.length
				+ keyType2.length, signSM4Prote, 0, signSM4Prote.length);

		// 获取SM4加密的长度
		System.arraycopy(envelopData, dataSize.length + keyType1.length
				+ keyType2.length + signSM4Prote.length, sm4EncryPriSize, 0,
				sm4EncryPriSize.length);

		// The SM4 data length sits at offset 8, after four 2-byte fields; the data itself starts
		// at offset 10.
		int sm4SizeInt = bigEndianByteToInt(sm4EncryPriSize);

		// 获得SM4保护的密钥数据
		data[0] = new byte[sm4SizeInt];
		System.arraycopy(envelopData, 10, data[0], 0, sm4SizeInt);

		// 相对位置
		int positionSize = 10 + sm4SizeInt;

		// SM2数据长度
		System.arraycopy(envelopData, positionSize, SM2DataLen, 0,
				SM2DataLen.length);
		// SM2数据 的数据
		int SM2DataLenInt = bigEndianByteToInt(SM2DataLen);
		// The public point block is copied only to advance the offset; it is not returned.
		byte[] SM2Data = new byte[SM2DataLenInt];
		positionSize += SM2DataLen.length;
		System.arraycopy(envelopData, positionSize, SM2Data, 0, SM2Data.length);

		// SM2密文各部分的总长度
		positionSize += SM2Data.length;
		// The combined-length field (8 plus the part sizes) is skipped without being checked.
		System.arraycopy(envelopData, positionSize, SM2EncPriLen, 0,
				SM2EncPriLen.length);
		positionSize += SM2EncPriLen.length;

		// 获取x长度
		System.arraycopy(envelopData, positionSize, xTemp, 0, xTemp.length);
		// For example, bytes {0x00, 0x20} give a 32-byte x coordinate.
		int xTempInt = bigEndianByteToInt(xTemp);
		// 获取x的数据
		byte[] xData = new byte[xTempInt];
		positionSize += xTemp.length;
		System.arraycopy(envelopData, positionSize, xData, 0, xData.length);

		// 获取y的长度
		positionSize += xData.length;
		System.arraycopy(envelopData, positionSize, yTemp, 0, yTemp.length);
		int yTempInt = bigEndianByteToInt(yTemp);
		// 获取y的数据
		byte[] yData = new byte[yTempInt];
		positionSize += yTemp.length;
		System.arraycopy(envelopData, positionSize, yData, 0, yData.length);

		// 获取mac的数据
		positionSize += yData.length;
		System.arraycopy(envelopData, positionSize, macTemp, 0, macTemp.length);

		// The hash length is read like every other prefix; a wrong prefix shifts all later reads.
		int macTempInt = bigEndianByteToInt(macTemp);
		byte[] macData = new byte[macTempInt];
		positionSize += macTemp.length;
		System.arraycopy(envelopData, positionSize, macData, 0, macData.length);

		// 获取SM2密文数据
		positionSize += macData.length;
		System.arraycopy(envelopData, positionSize, SM2Len, 0, SM2Len.length);
		// The last length prefix covers the SM2 ciphertext; any bytes after it are ignored.
		int SM2LenInt = bigEndianByteToInt(SM2Len);
		byte[] SM2LenData = new byte[SM2LenInt];
		positionSize += SM2Len.length;
		System.arraycopy(envelopData, positionSize, SM2LenData, 0,
				SM2LenData.length);

		// 加密结构
		ASN1EncodableVector v1 = new ASN1EncodableVector();
		// x and y go back into INTEGERs from their stored bytes, restoring SEQUENCE { x, y, hash,
		// ciphertext } so the result can be handed to SM2 decryption as data[1].
		ASN1Integer xSm2data = new ASN1Integer(
				ByteArrayUtil.byteArray2BigInteger(xData));
		ASN1Integer ySm2data = new ASN1Integer(
				ByteArrayUtil.byteArray2BigInteger(yData));
		DEROctetString macSm2 = new DEROctetString(macData);
		DEROctetString cipherSm2 = new DEROctetString(SM2LenData);

		v1.add(xSm2data);
		v1.add(ySm2data);
		v1.add(macSm2);
		v1.add(cipherSm2);

		DERSequence ed = null;

		try {
			ed = new DERSequence(v1);

			data[1] = ed.getEncoded();
			// data[2] is the raw 2-byte field from offsets 4 and 5, not an integer.
			data[2] = keyType2;
		} catch (Exception e) {
            throw new PkiException("11013008", "SM2保护密钥组装失败",
                    e);
		}
		return data;
	}

	/**
	 * 解析数字信封，主要是为了读取数字信封中各部分分开存储
	 * 
	 * @param bjcaEnvelope
	 *            数字信封
	 * @return 数字信封结构
	 * @throws PkiException
	 *             解析保护密钥失败
	 */
	public BjcaEnvelop parseEnvelopStructure(byte[] bjcaEnvelope)
			throws PkiException {

		// Parsing is delegated entirely to the envelope structure's byte[] constructor.
		return new BjcaEnvelop(bjcaEnvelope);

	}

	/**
	 * 
	 * 生成sm2保护密钥,使用SM4-ECB不带填充模式加密保护密钥，然后使用SM2公钥对对称密钥加密
	 * 
	 * @param signPriKey
	 *            用于加密对称密钥的SM2密钥
	 * @param wrapedKey
	 *            需要保护的私钥
	 * @throws cn.org.bjca.gaia.assemb.exception.PkiException
	 *             PKI组件出错
	 */

	public byte[] sm2EnvelopedKey(BjcaKey signPriKey, BjcaKey wrapedKey)
			throws PkiException {
		// The SM4 key is generated per call with 128 bits and encrypts the private key bytes with
		// ECB and no padding, so their length must be a whole number of 16-byte blocks; a 32-byte
		// key gives 32 bytes of ciphertext.
		byte[] sm2PrivateKey = null;
		try {
			// 生成SM4对称密钥
			BjcaKey SM4Key = provider.genSymmKey(new AlgPolicy("SM4", new GenKeyParam(false)), 128);

			ASN1ObjectIdentifier keyAlg = GMObjectIdentifiers.sms4_ecb;
			// 算法对象---算法OID--参数
			AlgorithmIdentifier algID = new AlgorithmIdentifier(keyAlg,
					DERNull.INSTANCE);

			byte[] k = wrapedKey.getKey();
			byte[] preKey = provider.encrypt(new AlgPolicy("SM4/ECB/NoPadding"), SM4Key, k);

			byte[] k1 = SM4Key.getKey();

			// SM2 encryption under signPriKey protects the SM4 key; decodeSM2EnvelopedKey needs
			// the matching private key to undo it.
			byte[] keyWrap = provider.encrypt(new AlgPolicy("SM2"), signPriKey, k1);
			SM2Cipher cipher = new SM2Cipher(keyWrap);
			// Stores the SM4-ECB algorithm ID, the SM2 ciphertext, the public point computed from
			// the wrapped key, and the wrapped-key ciphertext, the fields decodeSM2EnvelopedKey
			// reads back.
			sm2PrivateKey = new Sm2EnvelopedKey(algID, cipher, new DERBitString(
					JeProvider.getInstance().SM2PointMul(null, k)), new DERBitString(preKey))
					.getEncoded();

			return sm2PrivateKey;

		} catch (IOException e) {
			throw new PkiException("11013005",
					"SM2保护密钥解析失败", e);

		}

	}
	
	
	
	 /**
     *
     * 将EncryptedValue对象转换为Sm2EnvelopedKey对象
     *
     * @param bjcaEnvelope
     *            EncryptedValue格式的SM2保护密钥
     * @param privatePublicKey
     *            SM2公钥
     * @return Sm2EnvelopedKey类
     * @throws PkiException
     *             构造数字信封对象失败
     *
     */
    public static Sm2EnvelopedKey encryptedValueToSm2EnvelopedKey(byte[] bjcaEnvelope, byte[] privatePublicKey) throws PkiException {

        try {
            // Reverses sm2EnvelopedKeyToEncryptedValue; a null parse result is reported as
            // 11013004.
            EncryptedValue encryptedValue = EncryptedValue.getInstance(bjcaEnvelope);

            if (encryptedValue == null) {
                throw new PkiException("11013004", "解析数字信封失败");
            }

            DERBitString encValue = encryptedValue.getEncValue();
             ASN1BitString encSymmKey = encryptedValue.getEncSymmKey();
            AlgorithmIdentifier keyAlg = encryptedValue.getKeyAlg();
            AlgorithmIdentifier symmAlg = encryptedValue.getSymmAlg();

            // 校验密钥加密算法
            if (!keyAlg.getAlgorithm().equals(GMObjectIdentifiers.sm2encrypt)) {
                // Only the SM2 key-encryption OID is accepted, because the encrypted symmetric key
                // is parsed as an SM2Cipher next.
                throw new PkiException("11013007", "SM2保护密钥算法标识不匹配" + keyAlg);

            }

            // The bit string must hold a DER SM2Cipher; otherwise the IOException becomes
            // 11013003.
            SM2Cipher symmKey = new SM2Cipher(encSymmKey.getOctets());

            // The public key comes from the caller because the EncryptedValue form carries none.
            DERBitString pubKeyBitString = new DERBitString(privatePublicKey);

            Sm2EnvelopedKey sm2EnvelopedKey = new Sm2EnvelopedKey(symmAlg, symmKey, pubKeyBitString, encValue);

            return sm2EnvelopedKey;

        } catch (IOException e) {
            throw new PkiException("11013003", "构造数字信封对象失败", e);
        }

    }
    
    /**
     * 从SM2保护密钥中解析出密钥
     *
     * @param sm2KeyEnvelope
     *            SM2保护密钥，数字信封的格式
     * @param priKey
     *            解密私钥
     * @return KeyPair 解密出来的密钥对
     * @throws PkiException
     *             解析失败
     */
    public KeyPair decodeSM2EnvelopedKey(byte[] sm2KeyEnvelope, PrivateKey priKey) throws PkiException {
        // JCA wrapper: converts the SM2 private key in, decodes, and converts both halves of the
        // result back into a java.security KeyPair.
        BjcaKeyPair bjcaKeyPair = decodeSM2EnvelopedKey(sm2KeyEnvelope, KeyPairUtil.convertSm2Prikey(priKey));
        PublicKey publicKey = KeyPairUtil.convertPublicKey(bjcaKeyPair.getPublicKey());
        PrivateKey privateKey = KeyPairUtil.convertPrivateKey(bjcaKeyPair.getPrivateKey());
        return new KeyPair(publicKey, privateKey);

    }

	/**
	 * 生成保护密钥RSA算法
	 * 
	 * @param signPriKey
	 *            用于加密对称密钥的RSA密钥
	 * @param wrapedKey
	 *            需要保护的私钥数据
	 * @throws cn.org.bjca.gaia.assemb.exception.PkiException
	 *             PKI组件出错
	 */
	public byte[] genCARsaPriKeyEnvelop(BjcaKey signPriKey, byte[] wrapedKey)
			throws PkiException {

		// 生成DESede对称密钥

		byte[] sinCpriKey = null;
		// A new DESede key per call, which is RSA-encrypted below and stored next to the
		// ciphertext.
		BjcaKey desEncKey = provider.genSymmKey(new AlgPolicy("DESede", new GenKeyParam(false)), 128);
		// This IV is not written into the output, so whoever decrypts the first part must use
		// these same eight bytes.
		byte[] iv = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7 };
		AlgPolicy policy = new AlgPolicy("DESede/CBC/PKCS5Padding", new IVParam(iv));
		byte[] privateCerKeyData = provider.encrypt(policy, desEncKey, wrapedKey);

		// With a 2048-bit RSA key this part is 256 bytes, and its length is stored ahead of it.
		byte[] preKey = provider.encrypt(new AlgPolicy("RSA/ECB/PKCS1PADDING"), signPriKey, desEncKey.getKey());

		// 二进制长度（小端的信息）
		byte[] signPriKeyData = ByteBuffer.allocate(4)
				.order(ByteOrder.LITTLE_ENDIAN).putInt(preKey.length).array();
		// Total = 4 + key length + data length; for example, 4 + 256 + 40 = 300, stored
		// little-endian before everything, for 304 bytes in all.
		sinCpriKey = Arrays.concatenate(ByteBuffer.allocate(4)
				.order(ByteOrder.LITTLE_ENDIAN)
				.putInt(signPriKeyData.length + preKey.length + privateCerKeyData.length).array(),
				signPriKeyData, preKey, privateCerKeyData);

		return sinCpriKey;
	}

	/**
	 * 生成保护密钥SM2算法
	 * 
	 * @param SignPubKey
	 *            SM2公钥
	 * @param SignPriKey
	 *            需要保护的SM2私钥
	 * @throws cn.org.bjca.gaia.assemb.exception.PkiException
	 *             PKI组件出错
	 */
	public byte[] sm2EnvelopedKey(PublicKey SignPubKey, PrivateKey SignPriKey)
			throws PkiException {

		// The public key is rebuilt from its SubjectPublicKeyInfo encoding and encrypts the SM4
		// key; the private key is the one being wrapped.
		BjcaKey signPubKey = KeyPairUtil.subjectPubKeyInfo2Key(SignPubKey
				.getEncoded());
		BjcaKey signPriKey = KeyPairUtil.convertSm2Prikey(SignPriKey);

		return sm2EnvelopedKey(signPubKey, signPriKey);
	}

}
