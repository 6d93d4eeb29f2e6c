/*
 * Creates time-stamp requests, signs time-stamp tokens and verifies them, with every hash,
 * signature and signature check done by the injected GaiaProvider. For a request, the data is
 * hashed with the policy's algorithm and then encoded. SHA1 and SHA256 use the standard request
 * generator with a nonce. SM3 uses TsReqGenerator. For a response, the request is parsed and its
 * imprint algorithm is checked against the policy. TsGenerator then builds the TSTInfo, which is
 * hashed into signed attributes and signed, and the CMS variant wraps the token in a granted
 * TimeStampResp. Verification compares the imprint, checks that the messageDigest attribute binds
 * the TSTInfo, verifies the attribute signature and checks the sign time against the certificate's
 * validity.
 */
package cn.org.bjca.gaia.assemb.util;

import cn.org.bjca.gaia.asn1.ASN1ObjectIdentifier;
import cn.org.bjca.gaia.asn1.ASN1OctetString;
import cn.org.bjca.gaia.asn1.ASN1Sequence;
import cn.org.bjca.gaia.asn1.ASN1Set;
import cn.org.bjca.gaia.asn1.cmp.PKIStatus;
import cn.org.bjca.gaia.asn1.cmp.PKIStatusInfo;
import cn.org.bjca.gaia.asn1.cms.Attribute;
import cn.org.bjca.gaia.asn1.cms.AttributeTable;
import cn.org.bjca.gaia.asn1.cms.CMSAttributes;
import cn.org.bjca.gaia.asn1.cms.ContentInfo;
import cn.org.bjca.gaia.asn1.cms.SignedData;
import cn.org.bjca.gaia.asn1.tsp.TimeStampResp;
import cn.org.bjca.gaia.asn1.x509.Certificate;
import cn.org.bjca.gaia.assemb.base.GaiaProvider;
import cn.org.bjca.gaia.assemb.cert.BjcaCert;
import cn.org.bjca.gaia.assemb.constant.AlgConstant;
import cn.org.bjca.gaia.assemb.exception.PkiException;
import cn.org.bjca.gaia.assemb.generator.TsGenerator;
import cn.org.bjca.gaia.assemb.generator.TsReqGenerator;
import cn.org.bjca.gaia.assemb.param.AlgPolicy;
import cn.org.bjca.gaia.assemb.param.BjcaKey;
import cn.org.bjca.gaia.assemb.param.SM3Param;
import cn.org.bjca.gaia.assemb.structure.BjcaTimeStamp;
import cn.org.bjca.gaia.tsp.TSPAlgorithms;
import cn.org.bjca.gaia.tsp.TimeStampRequest;
import cn.org.bjca.gaia.tsp.TimeStampRequestGenerator;
import cn.org.bjca.gaia.util.Arrays;
import cn.org.bjca.gaia.util.encoders.Base64;
import lombok.SneakyThrows;

import java.math.BigInteger;
import java.util.Date;

public class TimeStampUtil {

    /**
     * Shared by every method; set once by the constructor and never replaced.
     */
    private GaiaProvider provider;

    public TimeStampUtil(GaiaProvider provider){
        this.provider=provider;
    }

    /**
     * Recomputes the link between the signed attributes and the token content. It takes the
     * encapsulated content octets of the SignedData (the TSTInfo) and hashes them with hashAlg,
     * using a plain AlgPolicy with no SM3 parameter. It compares that hash with the first value of
     * the messageDigest attribute in attr. A missing attribute or any parse or hash failure yields
     * false rather than an exception, which both verifiers report as -1.
     */
    private boolean isTstInfoBound(byte[] timeStamp, byte[] attr, String hashAlg) {
        try {
            ContentInfo contentInfo = ContentInfo.getInstance(ASN1Sequence.getInstance(timeStamp));
            SignedData signedData = SignedData.getInstance(contentInfo.getContent());
            byte[] tstInfo = ASN1OctetString.getInstance(
                signedData.getEncapContentInfo().getContent()).getOctets();
            Attribute md = new AttributeTable(ASN1Set.getInstance(attr)).get(CMSAttributes.messageDigest);
            if (md == null) {
                return false;
            }
            byte[] digest = ASN1OctetString.getInstance(md.getAttrValues().getObjectAt(0)).getOctets();
            return Arrays.areEqual(digest, provider.hash(new AlgPolicy(hashAlg), tstInfo));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The algorithm name must match "SHA1", "SHA256" or "SM3" exactly and case-sensitively, so
     * "sha256" is rejected. The check runs before hashing, so an unsupported name never reaches
     * the provider.
     */
    public byte[] createTsReq(AlgPolicy policy, byte[] data, boolean certReq) throws PkiException {
        String hashAlg = policy.getPolicyType();
        if (!hashAlg.equals("SHA1")&&!hashAlg.equals(
            "SHA256")&&!hashAlg.equals("SM3")) {
            throw new PkiException("11014001",
                "\u4ea7\u751f\u65f6\u95f4\u6233\u8bf7\u6c42\u5931\u8d25\u4e0d\u652f\u6301\u7684\u7b97\u6cd5\u7c7b\u578b "
                    + hashAlg);
        }
        byte[] caculateHash = provider.hash(policy, data);
        return createTsReqByHash(policy,caculateHash,certReq);
    }

    public byte[] createTsReqByHash(AlgPolicy policy, byte[] hash, boolean certReq) throws PkiException {
        String hashAlg = policy.getPolicyType();
        if (!hashAlg.equals("SHA1")&&!hashAlg.equals(
            "SHA256")&&!hashAlg.equals("SM3")) {
            throw new PkiException("11014001",
                "\u4ea7\u751f\u65f6\u95f4\u6233\u8bf7\u6c42\u5931\u8d25\u4e0d\u652f\u6301\u7684\u7b97\u6cd5\u7c7b\u578b "
                    + hashAlg);
        }

        // After the check above one branch always matches, so alg is never null below.
        ASN1ObjectIdentifier alg = null;
        if (hashAlg.equals("SHA1")) {
            alg = TSPAlgorithms.SHA1;
        } else if (hashAlg.equals("SHA256")) {
            alg = TSPAlgorithms.SHA256;
        } else if (hashAlg.equals("SM3")) {
            alg = TSPAlgorithms.SM3;
        }

        // SM3 requests come from TsReqGenerator, which takes no nonce. createTsResp reads them
        // back through convertReqToStandardReq. The other algorithms get a nonce from the current
        // millisecond, so two requests made in the same millisecond carry the same nonce.
        if (hashAlg.equals("SM3")) {
            TsReqGenerator reqGenerator = new TsReqGenerator();
            try {
                return reqGenerator.generate(alg, hash, certReq);
            } catch (Exception e) {
                throw new PkiException("11014001",
                    "\u4ea7\u751f\u65f6\u95f4\u6233\u8bf7\u6c42\u5931\u8d25 " + hashAlg, e);
            }
        } else {
            TimeStampRequestGenerator reqGenerator = new TimeStampRequestGenerator();
            reqGenerator.setCertReq(certReq);
            BigInteger nonce = BigInteger.valueOf(System.currentTimeMillis());
            try {
                TimeStampRequest timeStampRequest = reqGenerator
                    .generate(alg, hash, nonce);
                return timeStampRequest.getEncoded();
            } catch (Exception e) {
                throw new PkiException("11014001",
                    "\u4ea7\u751f\u65f6\u95f4\u6233\u8bf7\u6c42\u5931\u8d25 " + hashAlg, e);
            }
        }
    }

    /**
     * Stamps the token with the current time.
     */
    public byte[] createTsResp(AlgPolicy policy, BjcaKey priKey, byte[] timeStampReq,String timeStampCert) throws PkiException {
        return createTsResp(policy,priKey,timeStampReq,timeStampCert,new Date());
    }

    /**
     * Same as createTsResp, but returns the token wrapped in a TimeStampResp, stamped with the
     * current time.
     */
    public byte[] createTsRespCMS(AlgPolicy policy, BjcaKey priKey, byte[] timeStampReq,String timeStampCert) throws PkiException {
        return createTsRespCMS(policy,priKey,timeStampReq,timeStampCert,new Date());
    }

    /**
     * Parsing happens in the BjcaTimeStamp constructor; its exceptions propagate unchanged.
     */
    public BjcaTimeStamp parseTsStructure(byte[] timeStamp) throws PkiException {
        BjcaTimeStamp bjcaTimeStamp = new BjcaTimeStamp(timeStamp);
        return bjcaTimeStamp;
    }

    @SneakyThrows
    public int verifyCMSTs(byte[] orignal, byte[] timeStamp,String tsCertBase64) {
        try {
            TimeStampResp resp = TimeStampResp.getInstance(timeStamp);
            byte[] tsp = resp.getTimeStampToken().getEncoded("DER");
            return verifyTs(orignal,tsp,tsCertBase64);
        } catch (PkiException e) {
            throw e;
        } catch (Exception e) {
            throw new PkiException(
                "11014004",
                "\u9a8c\u8bc1\u65f6\u95f4\u6233\u5931\u8d25", e);
        }
    }

    /**
     * Same as verifyCMSTs, except that orignal must already be the digest, which goes to
     * verifyTsByHash.
     */
    @SneakyThrows
    public int verifyCMSTsByHash(byte[] orignal, byte[] timeStamp,String tsCertBase64) {
        try {
            TimeStampResp resp = TimeStampResp.getInstance(timeStamp);
            byte[] tsp = resp.getTimeStampToken().getEncoded("DER");
            return verifyTsByHash(orignal,tsp,tsCertBase64);
        } catch (PkiException e) {
            throw e;
        } catch (Exception e) {
            throw new PkiException(
                "11014004",
                "\u9a8c\u8bc1\u65f6\u95f4\u6233\u5931\u8d25", e);
        }
    }

    /**
     * Returns 1 when valid, -2 when the data does not match the imprint, and -1 when the TSTInfo
     * is not bound or the signature fails. It returns -3 if the token was signed before the
     * certificate's notBefore and -4 if signed after notAfter. A Base64 certificate argument takes
     * priority over the one embedded in the token; with neither, an exception is thrown.
     */
    public int verifyTs(byte[] orignal, byte[] timeStamp,String tsCertBase64) throws PkiException {
        BjcaTimeStamp bjcaTimeStamp = parseTsStructure(timeStamp);
        byte[] tsCert;
        if (tsCertBase64!=null){
            tsCert=Base64.decode(tsCertBase64);
        }
        else{
            tsCert = bjcaTimeStamp.getSignCert();
            if (tsCert==null) {
                throw new PkiException(
                    "11014004",
                    "\u9a8c\u8bc1\u65f6\u95f4\u6233\u5931\u8d25, verify timeStamp fail, need a signCert!");
            }
        }

        byte[] attr = bjcaTimeStamp.getAttribute();

        byte[] signValue = bjcaTimeStamp.getSignValue();
        byte[] hashFromTst = bjcaTimeStamp.getHashFromTst();
        String hashAlg = bjcaTimeStamp.getHashAlg();
        AlgPolicy algPolicy = new AlgPolicy(hashAlg);

        // The hash algorithm comes from the token itself, so the caller never chooses it.
        byte[] caculatedHash = provider.hash(algPolicy, orignal);

        // The imprint check runs first, so wrong data gives -2 even when the signature is also
        // bad.
        if (!Arrays.areEqual(caculatedHash, hashFromTst)) {
            return
                -2;
        }

        if (!isTstInfoBound(timeStamp, attr, hashAlg)) {
            return -1;
        }

        BjcaCert bjcaCert = new BjcaCert(tsCert);

        // For SM3 the attribute hash is parameterised with the certificate's public key, matching
        // how createTsResp hashed the attributes before signing.
        if(hashAlg.equals("SM3")) {
            algPolicy.setParam(new SM3Param(bjcaCert.getPublicKeyData()));
        }

        // The signature covers the hash of the DER signed-attribute set, and it is checked as
        // pre-hashed data under the signing algorithm mapped from hashAlg.
        byte[] hashAttr = provider.hash(algPolicy, attr);

        String signAlg = AlgConstant.convertHashAlgToSignAlg(hashAlg);

        AlgPolicy verifyAlgPolicy = new AlgPolicy(signAlg);
        boolean verify = provider.verifySignHashedData(verifyAlgPolicy, hashAttr,
            signValue, bjcaCert.getPublicKey());
        if (!verify){
            return -1;
        }

        // before and after are strict, so both bounds count as valid. A signTime equal to notAfter
        // returns 1; one millisecond later returns -4.
        Date signTime = bjcaTimeStamp.getSignTime();
        Date notBefore = bjcaCert.getNotBefore();
        Date notAfter = bjcaCert.getNotAfter();
        if (signTime.before(notBefore)){
            return -3;
        }
        else if (signTime.after(notAfter)){
            return -4;
        }
        return 1;
    }

    /**
     * Same checks and return codes as verifyTs, but the caller supplies the digest. It must be
     * computed with the token's own hash algorithm or the result is -2.
     */
    public int verifyTsByHash(byte[] hash, byte[] timeStamp,String tsCertBase64) throws PkiException {
        BjcaTimeStamp bjcaTimeStamp = parseTsStructure(timeStamp);
        byte[] tsCert;
        if (tsCertBase64!=null){
            tsCert=Base64.decode(tsCertBase64);
        }
        else{
            tsCert = bjcaTimeStamp.getSignCert();
            if (tsCert==null) {
                throw new PkiException(
                    "11014004",
                    "\u9a8c\u8bc1\u65f6\u95f4\u6233\u5931\u8d25, verify timeStamp fail, need a signCert!");
            }
        }

        byte[] attr = bjcaTimeStamp.getAttribute();

        byte[] signValue = bjcaTimeStamp.getSignValue();
        byte[] hashFromTst = bjcaTimeStamp.getHashFromTst();
        String hashAlg = bjcaTimeStamp.getHashAlg();
        AlgPolicy algPolicy = new AlgPolicy(hashAlg);

        if (!Arrays.areEqual(hash, hashFromTst)) {
            return
                -2;
        }

        if (!isTstInfoBound(timeStamp, attr, hashAlg)) {
            return -1;
        }

        BjcaCert bjcaCert = new BjcaCert(tsCert);

        if(hashAlg.equals("SM3")) {
            algPolicy.setParam(new SM3Param(bjcaCert.getPublicKeyData()));
        }

        byte[] hashAttr = provider.hash(algPolicy, attr);

        String signAlg = AlgConstant.convertHashAlgToSignAlg(hashAlg);

        AlgPolicy verifyAlgPolicy = new AlgPolicy(signAlg);
        boolean verify = provider.verifySignHashedData(verifyAlgPolicy, hashAttr,
            signValue, bjcaCert.getPublicKey());
        if (!verify){
            return -1;
        }

        Date signTime = bjcaTimeStamp.getSignTime();
        Date notBefore = bjcaCert.getNotBefore();
        Date notAfter = bjcaCert.getNotAfter();
        if (signTime.before(notBefore)){
            return -3;
        }
        else if (signTime.after(notAfter)){
            return -4;
        }
        return 1;
    }

    /**
     * Only three signing algorithms are accepted. An SM3WithSM2 request is parsed in the format
     * createTsReqByHash produces for SM3, and the others are parsed as standard requests. The
     * request's imprint algorithm must equal the policy's hash: a SHA256 request under a
     * SHA1WithRSA policy fails. Because that mismatch is thrown inside the try, the catch below
     * wraps it again with the same code.
     */
    public byte[] createTsResp(AlgPolicy policy, BjcaKey priKey, byte[] timeStampReq,
        String timeStampCert, Date signTime) throws PkiException {
        String signAlg = policy.getPolicyType();
        if (!signAlg.equals("SM3WithSM2")
            &&!signAlg.equals("SHA256WithRSA")
            &&!signAlg.equals("SHA1WithRSA")) {
            throw new PkiException("11014002",
                "\u6839\u636e\u65f6\u95f4\u6233\u8bf7\u6c42\u4ea7\u751f\u65f6\u95f4\u6233\u5931\u8d25 \u4e0d\u652f\u6301\u7684\u7b97\u6cd5\u7c7b\u578b "
                    + signAlg);
        }

        try {
            TimeStampRequest tsReq = null;
            if(signAlg.equals("SM3WithSM2")){
                TsReqGenerator tsReqGenerator = new TsReqGenerator();
                tsReq = tsReqGenerator.convertReqToStandardReq(timeStampReq);
            }else{
                tsReq =  new TimeStampRequest(timeStampReq);
            }

            String oid = tsReq.getMessageImprintAlgOID();
            String hashAlg1 = AlgConstant.convertOidToAlgName(oid);
            String hashAlg2 = AlgConstant.convertSignAlgToHashAlg(signAlg);
            if (!hashAlg1.equals(hashAlg2)){
                throw new PkiException("11014002",
                    "\u6839\u636e\u65f6\u95f4\u6233\u8bf7\u6c42\u4ea7\u751f\u65f6\u95f4\u6233\u5931\u8d25 " +
                    "\u8bf7\u6c42\u4e2d\u6458\u8981\u7b97\u6cd5\u4e0e\u7b56\u7565\u4e2d\u4f20\u5165\u6458\u8981\u7b97\u6cd5\u4e0d\u4e00\u81f4\uff0cpolicy hashAlg ="+hashAlg2+
                    ", req hashAlg = "+hashAlg1);
            }
            // timeStampCert is a Base64 DER certificate, embedded as the only certificate in the
            // token.
            byte[] cert = Base64.decode(timeStampCert);
            Certificate certificate = Certificate.getInstance(ASN1Util.checkAndGetASN1Object(cert));

            Certificate[] certs = new Certificate[] { certificate };
            TsGenerator tsGenerator = new TsGenerator(tsReq, certs, signTime);
            byte[] timeStampInfo = tsGenerator.getTimeStampInfo();

            String hashAlg = AlgConstant.convertSignAlgToHashAlg(policy.getPolicyType());
            AlgPolicy algPolicy = new AlgPolicy(hashAlg);
            // This TSTInfo hash becomes the messageDigest attribute that isTstInfoBound
            // recomputes. It is taken before any SM3 parameter is set, so it stays a plain hash.
            byte[] hash = provider.hash(algPolicy, timeStampInfo);

            AlgPolicy sha1Policy = new AlgPolicy("SHA1");
            // The certificate hash is always SHA1, whatever the policy.
            byte[] certHash = provider.hash(sha1Policy, cert);

            // Builds the signed-attribute encoding from both hashes.
            byte[] ttt = tsGenerator.assembAttr(hash, certHash);

            // Only the attribute hash carries the SM3 public-key parameter, mirroring the
            // verification path.
            if(hashAlg.equals("SM3")) {
                BjcaCert bjcaCert = new BjcaCert(cert);
                algPolicy.setParam(new SM3Param(bjcaCert.getPublicKeyData()));
            }

            byte[] ttthash = provider.hash(algPolicy, ttt);
            // The attribute hash is signed as pre-hashed data with the full signing policy, and
            // the signature is embedded in the final ContentInfo encoding.
            return tsGenerator.getEncoded(provider.signHashedData(policy, ttthash, priKey));
        } catch (Exception e) {
            throw new PkiException("11014002",
                "\u6839\u636e\u65f6\u95f4\u6233\u8bf7\u6c42\u4ea7\u751f\u65f6\u95f4\u6233\u5931\u8d25 " + signAlg, e);
        }
    }

    /**
     * Wraps the token from createTsResp in a TimeStampResp whose status is granted. PkiException
     * from the inner call passes through unchanged; other failures are wrapped with code 11014002.
     */
    public byte[] createTsRespCMS(AlgPolicy policy, BjcaKey priKey, byte[] timeStampReq,
        String timeStampCert, Date signTime) throws PkiException {
        try{
            byte[] tsResp = createTsResp(policy, priKey, timeStampReq, timeStampCert,signTime);
            PKIStatusInfo pkiStatusInfo = new PKIStatusInfo(PKIStatus.granted);
            TimeStampResp response = new TimeStampResp(pkiStatusInfo, new ContentInfo(ASN1Sequence.getInstance(tsResp)));
            return response.getEncoded("DER");
        }catch (PkiException e){
            throw e;
        }
        catch (Exception e) {
            throw new PkiException("11014002",
                "\u6839\u636e\u65f6\u95f4\u6233\u8bf7\u6c42\u4ea7\u751f\u65f6\u95f4\u6233\u5931\u8d25 " + policy.getPolicyType(), e);
        }
    }


}
