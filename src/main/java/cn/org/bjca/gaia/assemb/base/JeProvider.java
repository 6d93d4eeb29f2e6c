/*
 * Implements the GaiaProvider interface as a lazily created singleton: getInstance builds the one
 * instance and registers the provider named "BJCAJE" with the JCA, which the cipher, key,
 * signature and verification lookups here ask for by name. Symmetric and asymmetric encryption,
 * hashing, HMAC, RSA and SM2 signing and verification, random bytes and key generation are routed
 * by the policy-type string, and failures come back as PkiException with a numeric error code. The
 * only shared state is a set of read-only constants for the sm2p256v1 curve (order n, generator G,
 * curve), used by the point arithmetic, the modular helpers and the sem helpers. Several interface
 * operations (SM9, FPE, ED25519 signing and verifying, key backup and restore) always throw.
 */
package cn.org.bjca.gaia.assemb.base;

import cn.org.bjca.gaia.asn1.ASN1EncodableVector;
import cn.org.bjca.gaia.asn1.ASN1Integer;
import cn.org.bjca.gaia.asn1.ASN1ObjectIdentifier;
import cn.org.bjca.gaia.asn1.DERNull;
import cn.org.bjca.gaia.asn1.DERSequence;
import cn.org.bjca.gaia.asn1.nist.NISTObjectIdentifiers;
import cn.org.bjca.gaia.asn1.oiw.OIWObjectIdentifiers;
import cn.org.bjca.gaia.asn1.x509.AlgorithmIdentifier;
import cn.org.bjca.gaia.asn1.x509.DigestInfo;
import cn.org.bjca.gaia.asn1.x9.ECNamedCurveTable;
import cn.org.bjca.gaia.asn1.x9.X9ECParameters;
import cn.org.bjca.gaia.assemb.constant.AlgConstant;
import cn.org.bjca.gaia.assemb.exception.PkiException;
import cn.org.bjca.gaia.assemb.param.AlgPolicy;
import cn.org.bjca.gaia.assemb.param.BjcaKey;
import cn.org.bjca.gaia.assemb.param.BjcaKeyPair;
import cn.org.bjca.gaia.assemb.param.IVParam;
import cn.org.bjca.gaia.assemb.param.SM3Param;
import cn.org.bjca.gaia.assemb.util.ByteArrayUtil;
import cn.org.bjca.gaia.assemb.util.KeyPairUtil;
import cn.org.bjca.gaia.crypto.InvalidCipherTextException;
import cn.org.bjca.gaia.crypto.digests.SHA1Digest;
import cn.org.bjca.gaia.crypto.digests.SHA256Digest;
import cn.org.bjca.gaia.crypto.digests.SM3Digest;
import cn.org.bjca.gaia.crypto.engines.SM2Engine;
import cn.org.bjca.gaia.crypto.macs.HMac;
import cn.org.bjca.gaia.crypto.params.ECPrivateKeyParameters;
import cn.org.bjca.gaia.crypto.params.ECPublicKeyParameters;
import cn.org.bjca.gaia.crypto.params.KeyParameter;
import cn.org.bjca.gaia.crypto.params.ParametersWithRandom;
import cn.org.bjca.gaia.crypto.signers.SM2Signer;
import cn.org.bjca.gaia.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import cn.org.bjca.gaia.jcajce.provider.asymmetric.ec.BCECPublicKey;
import cn.org.bjca.gaia.jcajce.provider.asymmetric.util.ECUtil;
import cn.org.bjca.gaia.jcajce.spec.AEADParameterSpec;
import cn.org.bjca.gaia.jce.provider.BJCAJEProvider;
import cn.org.bjca.gaia.math.ec.ECCurve;
import cn.org.bjca.gaia.math.ec.ECPoint;
import cn.org.bjca.gaia.util.BigIntegers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

/**
 * 基于BJCAJE Provider的算法服务实现
 */
public class JeProvider implements GaiaProvider {

    /**
     * je实例
     */
    private static volatile JeProvider jeProvider = null;

    /**
     * Private, so getInstance is the only way to build an instance; the curve field initializers
     * further down run as part of this construction.
     */
    private JeProvider() {

    }

    /**
     * 将摘要值与摘要算法标识按DER编码为DigestInfo
     *
     * @param oid    摘要算法标识
     * @param digest 摘要值
     * @return DER编码的DigestInfo
     */
    public static byte[] derEncode(ASN1ObjectIdentifier oid, byte[] digest) {
        // The hash algorithm's identifier carries explicit NULL parameters, and the result is the
        // DER form of SEQUENCE { AlgorithmIdentifier, OCTET STRING digest }, which is the input
        // both RSA hashed-data paths below sign and verify.
        final AlgorithmIdentifier algId = new AlgorithmIdentifier(oid, DERNull.INSTANCE);
        final DigestInfo dInfo = new DigestInfo(algId, digest);
        try {
            return dInfo.getEncoded("DER");
        } catch (IOException e) {
            // The checked IOException becomes unchecked, so callers see it only through their own
            // catch of Exception; signHashedData and verifySignHashedData both call this inside
            // such a block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 流进行加密 解密操作
     *
     * @param policy
     * @param wmkey
     * @param isEnc
     * @param in
     * @param o
     * @param bufSize
     * @return
     * @throws PkiException
     */
    private boolean doCipher(AlgPolicy policy, BjcaKey wmkey, boolean isEnc, InputStream in, OutputStream o, int bufSize)
            throws PkiException {
        // Streaming encrypt or decrypt used by the five-argument encrypt and decrypt. The policy
        // type is passed unchanged to Cipher.getInstance, so it must be a complete transformation
        // the registered provider knows, for example "SM4/CBC/PKCS5Padding".
        String policyType = policy.getPolicyType();

        try {
            int opMode = isEnc ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            // Asking for the provider by name only works once getInstance has registered it;
            // otherwise the lookup fails and the error is wrapped below.
            Cipher cipher = Cipher.getInstance(policyType, "BJCAJE");
            // Every IV-using mode, GCM and CCM included, gets a plain IvParameterSpec here; the
            // nine-argument overload is the one that passes an AEAD tag length and associated
            // data.
            if (checkPolicyTypeIv(policyType)) {
                if (policy.getParam() == null) {
                    throw new PkiException("policyType= " + policyType + " ,IVParam参数为空");
                }
                // The policy parameter must be an IVParam; any other type fails the cast, and that
                // failure is reported through the catch below.
                IVParam ivParam = (IVParam) policy.getParam();
                IvParameterSpec ivSpec = new IvParameterSpec(ivParam.getIv());
                cipher.init(opMode, KeyPairUtil.convertKey(wmkey), ivSpec);
            } else {
                cipher.init(opMode, KeyPairUtil.convertKey(wmkey));
            }
            // The cipher is applied as bytes are pulled through the wrapping stream, with padding
            // handled at end of input. bufSize is used as given, with no fallback as in hash; a
            // negative value fails on allocation and is reported as a failure.
            CipherInputStream cis = new CipherInputStream(in, cipher);
            byte[] buffer = new byte[bufSize];
            int r;
            while ((r = cis.read(buffer)) != -1) {
                o.write(buffer, 0, r);
            }
            // Both streams are closed here once the input has been fully copied, so on success the
            // method takes ownership of them and the caller cannot write more to the output
            // afterwards.
            in.close();
            cis.close();
            o.close();
            return true;
        } catch (Exception e) {
            throw new PkiException("流方式加解密失败！", e);
        }
    }

    /**
     * 获取单例实例，首次创建时注册BJCAJE Provider
     *
     * @return
     */
    public static JeProvider getInstance() {
        // Double-checked locking: the volatile field lets later callers skip the lock, and the
        // second null test inside the lock keeps two racing threads from both creating an instance
        // and registering the provider twice.
        if (null == jeProvider) {
            synchronized (JeProvider.class) {
                if (null == jeProvider) {
                    jeProvider = new JeProvider();
                    // Security.addProvider appends to the end of the provider list and does
                    // nothing if a provider of the same name is already installed. Lookups that
                    // give no provider name, such as MessageDigest in hash, may therefore resolve
                    // to a provider installed earlier.
                    Security.addProvider(new BJCAJEProvider());
                }
            }
        }
        return jeProvider;
    }
    /**
     * Parameters of the named SM2 curve, computed per instance, which in practice means once. The
     * order n is the modulus for every scalar operation in the sem helpers and the default upper
     * bound in generateRangeRandom.
     */
    private final X9ECParameters x9ECParameters = ECNamedCurveTable.getByName("sm2p256v1");
    private final BigInteger x9N = x9ECParameters.getN();
    private final ECPoint x9G = x9ECParameters.getG();
    private final ECCurve curve = x9ECParameters.getCurve();

    /**
     * 获取同态叠加数值，用于sem产生密钥
     */
    @Override
    public byte[] SM2PointAdd(byte[] value1, byte[] value2) {
        // An input that ByteArrayUtil.isEmpty accepts stands for the generator G; any other input
        // must be a point encoding decodePoint accepts, 33 bytes compressed or 65 bytes
        // uncompressed for this 256-bit curve.
        ECPoint ep1 = ByteArrayUtil.isEmpty(value1) ? x9G : curve.decodePoint(value1);
        ECPoint ep2 = ByteArrayUtil.isEmpty(value2) ? x9G : curve.decodePoint(value2);
        ECPoint xx = ep1.add(ep2);
        // normalize converts the sum to affine coordinates so the encoding carries the real x and
        // y; getEncoded(false) yields the uncompressed form 0x04 || X || Y, 65 bytes for this
        // curve.
        xx = xx.normalize();
        return xx.getEncoded(false);
    }

    /**
     * 获取点乘数值，用于sem产生密钥
     */
    @Override
    public byte[] SM2PointMul(byte[] value5, byte[] value6) {
        // With an empty point this computes value6·G, the public point of private scalar value6;
        // otherwise it scales the decoded point by that scalar.
        ECPoint ep3 = ByteArrayUtil.isEmpty(value5) ? x9G : curve.decodePoint(value5);
        BigInteger bignum = ByteArrayUtil.byteArray2BigInteger(value6);
        ECPoint ep4 = ep3.multiply(bignum);
        ep4 = ep4.normalize();
        return ep4.getEncoded(false);
    }

    /**
     * 获取减法数值
     */
    @Override
    public byte[] SM2PointSub(byte[] value3, byte[] value4) {
        // Computes ep1 − ep2 with the same empty-means-G rule for each argument, so SM2PointSub(P,
        // null) yields P − G; the result is encoded uncompressed like the other point helpers.
        ECPoint ep1 = ByteArrayUtil.isEmpty(value3) ? x9G : curve.decodePoint(value3);
        ECPoint ep2 = ByteArrayUtil.isEmpty(value4) ? x9G : curve.decodePoint(value4);
        ECPoint result = ep1.subtract(ep2);
        result = result.normalize();
        return result.getEncoded(false);
    }

    /**
     * 获得server端产生的密钥，用于sem产生密钥
     */
    @Override
    public byte[] SemServerGenerateSM2Key(byte[] sm2e4, byte[] sm2P4) {
        // Evaluated inside out: the inverse of sm2e4 modulo n, then that scalar times point sm2P4,
        // then G subtracted because the second argument is null, giving e4⁻¹·P4 − G. An sm2e4 with
        // no inverse modulo n makes modInverse throw ArithmeticException, which is not caught
        // here.
        return SM2PointSub(SM2PointMul(sm2P4, bigIntegerModInverse(sm2e4, x9N.toByteArray())), null);
    }

    /**
     * 获取server端协同签名的最终结果
     */
    @Override
    public byte[] SemServerSM2SignFinal(byte[] ringELPP, byte[] x1L, byte[] ringP, byte[] y1L, byte[] e) throws PkiException {
        try {
            // ringP is used unchanged as the r component of the signature.
            BigInteger big2 = ByteArrayUtil.byteArray2BigInteger(ringP);
            byte[] xx = x9N.toByteArray();
            // The steps below compute s = ringELPP·(x1L·y1L + e) − ringP mod n, reducing after
            // each product and sum. Small trace with n = 7, ringELPP = 2, x1L = 3, y1L = 4, e = 5,
            // ringP = 6: m1 = 6, m2 = 24 mod 7 = 3, m3 = 10 mod 7 = 3, m4 = 6, m5 = 0.
            byte[] m1 = bigIntegerModMul(ringELPP, x1L, xx);
            byte[] m2 = bigIntegerModMul(m1, y1L, xx);
            byte[] m3 = bigIntegerModMul(ringELPP, e, xx);
            byte[] m4 = bigIntegerModAdd(m2, m3, xx);
            byte[] m5 = bigIntegerModSub(m4, ringP, xx);
            // m5 comes from BigInteger.mod in bigIntegerModSub, so s lies in the range 0 to n − 1
            // before it is encoded.
            BigInteger big3 = ByteArrayUtil.byteArray2BigInteger(m5);
            // 签名值编码为 SEQUENCE { r, s }
            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(new ASN1Integer(big2));
            v.add(new ASN1Integer(big3));
            return new DERSequence(v).getEncoded();
        } catch (Exception e1) {
            // Any failure in the arithmetic or the DER encoding is reported under code 11001012
            // with the cause attached.
            throw new PkiException("11001012", "SM2协同签名,合成签名失败", e1);
        }
    }

    /**
     * 备份所有密钥
     *
     * @param authInfo 授权信息
     * @return 备份数据
     * @throws PkiException
     */
    @Override
    public byte[] backupAllKey(byte[] authInfo) throws PkiException {
        // Unsupported here: always throws with code 11001020, and restoreAllKey likewise always
        // throws.
        throw new PkiException("11001020", "备份设备内所有密钥失败 模块不支持此种操作");
    }

    /**
     * 针对大整数模加
     *
     * @param A 大整数A
     * @param B 大整数B
     * @param N 模数N
     * @return A+B mod N 的结果
     */
    @Override
    public byte[] bigIntegerModAdd(byte[] A, byte[] B, byte[] N) {
        // Operands and modulus all arrive as byte arrays and are converted by ByteArrayUtil; the
        // sem helpers pass x9N.toByteArray() as N. BigInteger.mod needs a positive modulus and
        // otherwise throws ArithmeticException.
        BigInteger BI_A = ByteArrayUtil.byteArray2BigInteger(A);
        BigInteger BI_B = ByteArrayUtil.byteArray2BigInteger(B);
        BigInteger BI_n = ByteArrayUtil.byteArray2BigInteger(N);

        BigInteger temp = BI_A.add(BI_B);

        // The result lies in 0 to N − 1, for example (5 + 6) mod 7 = 4. toByteArray is two's
        // complement and adds a leading 0x00 when the top bit is set, so 200 comes back as 00 C8
        // and result lengths vary.
        return temp.mod(BI_n).toByteArray();
    }

    /**
     * 针对大整数做模幂运算
     *
     * @param M 大整数M
     * @param e 大整数e
     * @param n 模数N
     * @return M^e mod N 的结果
     */
    @Override
    public byte[] bigIntegerModExp(byte[] M, byte[] e, byte[] n) {
        BigInteger BI_M = ByteArrayUtil.byteArray2BigInteger(M);
        BigInteger BI_e = ByteArrayUtil.byteArray2BigInteger(e);
        BigInteger BI_n = ByteArrayUtil.byteArray2BigInteger(n);
        // Example: 3^4 mod 5 = 81 mod 5 = 1. A negative exponent needs M to be invertible modulo
        // n, and a non-positive n makes modPow throw ArithmeticException.
        return BI_M.modPow(BI_e, BI_n).toByteArray();
    }

    /**
     * 针对大整数做模逆运算
     *
     * @param m 大整数m
     * @param n 大整数n
     * @return m^(-1) mod n 的结果
     */
    @Override
    public byte[] bigIntegerModInverse(byte[] m, byte[] n) {
        BigInteger BI_a = ByteArrayUtil.byteArray2BigInteger(m);
        BigInteger BI_n = ByteArrayUtil.byteArray2BigInteger(n);
        // Example: the inverse of 3 modulo 7 is 5, since 3·5 = 15 = 2·7 + 1. When m and n share a
        // factor there is no inverse and modInverse throws ArithmeticException.
        return BI_a.modInverse(BI_n).toByteArray();
    }

    /**
     * 针对大整数模乘
     *
     * @param A 大整数A
     * @param B 大整数B
     * @param N 模数N
     * @return A*B mod N 的结果
     */
    @Override
    public byte[] bigIntegerModMul(byte[] A, byte[] B, byte[] N) {
        BigInteger BI_A = ByteArrayUtil.byteArray2BigInteger(A);
        BigInteger BI_B = ByteArrayUtil.byteArray2BigInteger(B);
        BigInteger BI_n = ByteArrayUtil.byteArray2BigInteger(N);

        // The full product is formed before reducing, for example 4·5 = 20 and 20 mod 7 = 6.
        BigInteger temp = BI_A.multiply(BI_B);

        return temp.mod(BI_n).toByteArray();
    }

    /**
     * 针对大整数模减
     *
     * @param A 大整数A
     * @param B 大整数B
     * @param N 模数N
     * @return A-B mod N 的结果
     */
    @Override
    public byte[] bigIntegerModSub(byte[] A, byte[] B, byte[] N) {
        BigInteger BI_A = ByteArrayUtil.byteArray2BigInteger(A);
        BigInteger BI_B = ByteArrayUtil.byteArray2BigInteger(B);
        BigInteger BI_n = ByteArrayUtil.byteArray2BigInteger(N);

        // BigInteger.mod rather than a remainder keeps negative differences in range: (3 − 5) mod
        // 7 = 5, not −2.
        BigInteger temp = BI_A.subtract(BI_B);

        return temp.mod(BI_n).toByteArray();
    }

    /**
     * 判断policyType算法是否采用IV
     *
     * @param policyType
     * @return
     */
    public boolean checkPolicyTypeIv(String policyType) {
        // A plain case-sensitive substring test anywhere in the name: "SM4/CBC/PKCS5Padding" needs
        // an IV, "SM4/ECB/PKCS5Padding" does not, and a lower-case "sm4/cbc/..." is treated as
        // needing no IV.
        return policyType.contains("CBC") || policyType.contains("EEA3") || policyType.contains("CCM") ||
                policyType.contains("GCM") || policyType.contains("CFB") || policyType.contains("OFB")
                || policyType.contains("CTR");
    }

    /**
     * 流方式对称解密
     *
     * @param policy     算法策略
     * @param wmkey      对称密钥
     * @param in         待解密数据-输入文件流
     * @param out        解密后数据输出文件流
     * @param bufferSize 数据分块的大小
     * @return
     * @throws PkiException
     */
    @Override
    public boolean decrypt(AlgPolicy policy, BjcaKey wmkey, InputStream in, OutputStream out, int bufferSize)
            throws PkiException {
        // The policy type is validated by AlgConstant.checkSymmEncDecAlg before any key or stream
        // is touched; on rejection the streams are left open and untouched.
        String policyType = policy.getPolicyType();
        if (!AlgConstant.checkSymmEncDecAlg(policyType)) {
            throw new PkiException("11001005", "解密操作失败 不支持的算法类型 " + policyType);
        }
        try {
            // doCipher's own PkiException is wrapped again here, so the caller sees code 11001005
            // with the original failure further down the cause chain.
            return doCipher(policy, wmkey, false, in, out, bufferSize);
        } catch (Exception e) {
            throw new PkiException("11001005", "解密操作失败 " + policyType, e);
        }
    }

    /**
     * 解密操作失败 模块不支持此种操作
     *
     * @param policy    算法类型
     * @param wmkeyPair 密钥对-位于模块内部
     * @param encData   待解密数据
     * @return 成功 返回解密结果数据
     * @throws PkiException
     */
    @Override
    public byte[] decryptSM9(AlgPolicy policy, BjcaKeyPair wmkeyPair, byte[] encData) throws PkiException {
        throw new PkiException("11001006", "摘要操作失败 模块不支持此种操作");
    }

    /**
     * 流方式对称加密
     *
     * @param policy     算法策略
     * @param wmkey      对称密钥
     * @param in         待加密数据-输入文件流
     * @param out        加密后数据输出文件流
     * @param bufferSize 数据分块的大小
     * @return
     * @throws PkiException
     */
    @Override
    public boolean encrypt(AlgPolicy policy, BjcaKey wmkey, InputStream in, OutputStream out, int bufferSize)
            throws PkiException {
        // Mirror of the streaming decrypt, using error code 11001004 and encrypt mode.
        String policyType = policy.getPolicyType();
        if (!AlgConstant.checkSymmEncDecAlg(policyType)) {
            throw new PkiException("11001004", "加密操作失败 不支持的算法类型 " + policyType);
        }
        try {
            return doCipher(policy, wmkey, true, in, out, bufferSize);
        } catch (Exception e) {
            throw new PkiException("11001004", "加密操作失败 " + policyType, e);
        }
    }

    /**
     * 加密操作失败 模块不支持此种操作
     *
     * @param policy  算法类型
     * @param wmkey   公钥-位于模块外
     * @param encData 待加密数据
     * @return 成功 返回加密后的密文
     * @throws PkiException
     */
    @Override
    public byte[] encryptSM9(AlgPolicy policy, BjcaKey wmkey, byte[] encData) throws PkiException {
        throw new PkiException("11001004", "加密操作失败 模块不支持此种操作");
    }

    /**
     * 模块不支持此种操作
     *
     * @param policy           算法策略，本方法仅支持对称算法,支持如下算法：:AES_128,AES_192, AES_256,SM4_128
     * @param wmkey            用于加密的key
     * @param encryptedCode    要解密的字符串
     * @param formatParameters 操作时需要的参数,字符串本身的字符类型，如限定在数字或者字母
     * @param tweakValue       微调的tweak值
     * @return result 定长的解密后的数据
     * @throws PkiException PkiException
     */
    @Override
    public String fpeDecrypt(AlgPolicy policy, BjcaKey wmkey, String encryptedCode, FPEType formatParameters, byte[] tweakValue) throws PkiException {
        throw new PkiException("004", "模块不支持此种操作");
    }

    /**
     * 模块不支持此种操作
     *
     * @param policy           算法策略，本方法仅支持对称算法,支持如下算法：:AES_128,AES_192, AES_256,SM4_128
     * @param wmkey            用于加密的key
     * @param code             要加密的字符串
     * @param formatParameters 操作时需要的参数,字符串本身的字符类型，如限定在数字或者字母
     * @param tweakValue       微调的tweak值
     * @return result 加密后的字符串
     * @throws PkiException PkiException
     */
    @Override
    public String fpeEncrypt(AlgPolicy policy, BjcaKey wmkey, String code, FPEType formatParameters, byte[] tweakValue) throws PkiException {
        throw new PkiException("004", "模块不支持此种操作");
    }

    /**
     * @param policy  算法策略
     * @param keySize 密钥长度
     * @return
     * @throws PkiException
     */
    @Override
    public BjcaKeyPair genKeyPair(AlgPolicy policy, int keySize) throws PkiException {

        // Only the exact, case-sensitive names "RSA", "SM2" and "ED25519" are accepted; keySize is
        // passed on and used only for RSA and ED25519.
        String policyType = policy.getPolicyType();
        if (!policyType.equals("RSA") && !policyType.equals("SM2") && !policyType.equals("ED25519")) {
            throw new PkiException("11001002", "产生非对称密钥对失败 模块不支持此种操作 " + policyType);
        }
        // The private overload returns the public key bytes at index 0 and the private key bytes
        // at index 1.
        byte[][] keypairBytes = genKeyPair(policyType, keySize);

        BjcaKey publickey;
        BjcaKey privatekey;
        byte[] keyPubValue = keypairBytes[0];
        byte[] keyPriValue = keypairBytes[1];
        // The algorithm label stored in each BjcaKey is chosen by policy type here; the bytes
        // themselves come unchanged from the private generator.
        if (policyType.equals("RSA")) {
            publickey = new BjcaKey("RSA_Public", keyPubValue);
            privatekey = new BjcaKey("RSA_Private", keyPriValue);
        } else if (policyType.equals("SM2")) {
            publickey = new BjcaKey("SM2_Public", keyPubValue);
            privatekey = new BjcaKey("SM2_Private", keyPriValue);

        } else {
            publickey = new BjcaKey("ED25519_PUB", keyPubValue);
            privatekey = new BjcaKey("ED25519_PRI", keyPriValue);
        }
        return new BjcaKeyPair(publickey, privatekey);
    }

    /**
     * 产生非对称密钥对失败 模块不支持此种操作
     *
     * @param policy SM9密钥对算法策略
     * @param user   授权域身份
     * @return 返回生成的SM9加密密钥对
     * @throws PkiException
     */
    @Override
    public BjcaKeyPair genKeyPairSM9(AlgPolicy policy, byte[] user) throws PkiException {
        throw new PkiException("11001002", "产生非对称密钥对失败 模块不支持此种操作");
    }

    /**
     * 产生指定长度的随机数
     *
     * @param length 随机数的长度，必须大于0；
     * @return 返回随机数组
     * @throws PkiException
     */
    @Override
    public byte[] genRandom(int length) throws PkiException {
        // A negative length makes the allocation throw, which is caught and reported as code
        // 11003003; a zero length returns an empty array. A new SecureRandom is created on every
        // call.
        byte[] rand = null;
        try {
            rand = new byte[length];
            SecureRandom sr = new SecureRandom();
            sr.nextBytes(rand);
        } catch (Exception e) {
            throw new PkiException("11003003", "产生随机数失败 length =" + length, e);
        }
        return rand;
    }

    /**
     * 产生对称密钥对
     *
     * @param policy  算法类型
     * @param keySize 密钥长度：(密钥长度单位:bit) 如采用AES_128，则keyLen=128
     * @return 密钥对象
     * @throws PkiException
     */
    @Override
    public BjcaKey genSymmKey(AlgPolicy policy, int keySize) throws PkiException {
        // Only "DESede", "AES" and "SM4" are accepted, matched exactly. keySize is in bits and
        // goes straight to KeyGenerator.init, so "AES" with 128 gives a 16-byte key; a size the
        // provider rejects is reported under 11001001.
        String policyType = policy.getPolicyType();
        if (!policyType.equals("DESede") && !policyType.equals("AES") && !policyType.equals("SM4")) {
            throw new PkiException("11001001", "产生对称密钥操作失败 模块不支持此种操作 " + policyType);
        }

        BjcaKey symmKey;
        try {
            KeyGenerator kgen = KeyGenerator.getInstance(policyType, "BJCAJE");
            kgen.init(keySize);

            Key skey = kgen.generateKey();
            // The stored algorithm name is the one the generated key reports, and the value is the
            // key's encoded bytes.
            symmKey = new BjcaKey(skey.getAlgorithm(), skey.getEncoded());
        } catch (Exception e) {
            throw new PkiException("11001001", "产生对称密钥操作失败 " + policyType + " " + keySize, e);
        }
        return symmKey;
    }

    /**
     * 产生小于给定限值 r 且大于0的随机数，若 r 为空，则以群的阶作为上限
     *
     * @param r 限值
     * @return 范围从 0 到给定限值（不包括 0 和 r ）之间的一个随机数
     */
    @Override
    public byte[] generateRangeRandom(byte[] r) {
        // An empty r means the curve order n is used as the bound; otherwise r is read as an
        // unsigned big-endian number, so a set top bit does not make it negative.
        BigInteger BI_r = BigInteger.ZERO;
        if (ByteArrayUtil.isEmpty(r)) {
            BI_r = x9N;
        } else {
            BI_r = new BigInteger(1, r);
        }
        while (true) {
            // Rejection sampling: each draw is uniform in 0 to 2^256 − 1 and is kept only if it is
            // non-zero and below r. For the curve order, which is close to 2^256, few draws are
            // rejected. The loop has no cap, so r must exceed 1, and each draw succeeds with
            // probability about r / 2^256.
            BigInteger value = new BigInteger(256, new SecureRandom());
            if (!value.equals(BigInteger.ZERO) && value.compareTo(BI_r) < 0) {
                // toByteArray may return 33 bytes, with a leading 0x00 when bit 255 is set, or
                // fewer than 32 when leading bytes are zero, so callers should not assume a fixed
                // length.
                return value.toByteArray();
            }
        }
    }

    /**
     * 哈希计算
     *
     * @param policy     算法类型
     * @param in         待计算的数据流
     * @param bufferSize 数据分块的大小
     * @return 经过摘要算法计算后摘要数据
     */
    @Override
    public byte[] hash(AlgPolicy policy, InputStream in, int bufferSize) throws PkiException {
        // The name must be in AlgConstant.hashAlgs and is then routed by membership in rsaHashAlgs
        // or sm2HashAlgs; a name in neither group falls through to the final else.
        String policyType = policy.getPolicyType();
        if (!AlgConstant.hashAlgs.contains(policyType)) {
            throw new PkiException("11001006", "摘要操作失败 模块不支持此种操作 " + policyType);
        }
        // A non-positive buffer size falls back to 1 << 20 = 1,048,576 bytes.
        if (bufferSize <= 0) {
            bufferSize = 1 << 20;
        }
        if (AlgConstant.rsaHashAlgs.contains(policyType)) {
            try {
                // No provider name is given, so the digest comes from the first installed provider
                // that supports this name.
                MessageDigest md = MessageDigest.getInstance(policyType);
                byte[] buffer = new byte[bufferSize];
                int readLen = 0;
                // The loop ends at the first read that returns 0 or −1; with a positive buffer
                // size, only end of stream returns −1.
                while ((readLen = in.read(buffer)) > 0) {
                    md.update(buffer, 0, readLen);
                }
                byte[] hashData = md.digest();
                // The input stream is closed only on success; when reading or digesting fails, it
                // is left to the caller.
                in.close();
                return hashData;
            } catch (Exception e) {
                throw new PkiException("11001006", "摘要操作失败", e);
            }
        } else if (AlgConstant.sm2HashAlgs.contains(policyType)) {
            // SM3 always produces a 32-byte digest, so the output buffer is sized for it up front.
            byte[] out = new byte[32];
            try {
                SM3Digest cenc = new SM3Digest();
                // With an SM3Param, the public key's coordinates and the user ID are passed to the
                // digest through addId before any message bytes; without a parameter this is plain
                // SM3 over the stream.
                if (policy.getParam() != null) {
                    SM3Param param = (SM3Param) policy.getParam();
                    byte[] pubKey = param.getPubKey();//长度为33  或者64 或者65
                    byte[] uID = param.getId();
                    // KeyPairUtil.getDerPublickey turns the supplied key bytes into a form the
                    // curve can decode, and the point's affine X and Y are then taken as integers.
                    byte[] pk = KeyPairUtil.getDerPublickey(pubKey);

                    X9ECParameters sm2p256v1 = ECNamedCurveTable.getByName("sm2p256v1");
                    ECPoint point2 = sm2p256v1.getCurve().decodePoint(pk);
                    cenc.addId(point2.getXCoord().toBigInteger(), point2.getYCoord().toBigInteger(), uID);
                }
                byte[] buffer = new byte[bufferSize];
                int readLen = 0;
                while ((readLen = in.read(buffer)) > 0) {
                    cenc.update(buffer, 0, readLen);
                }
                // doFinal writes the 32-byte result into out; it runs only after the whole stream
                // has been consumed.
                cenc.doFinal(out, 0);
                in.close();
                return out;
            } catch (Exception e) {
                throw new PkiException("11001006", "摘要操作失败", e);
            }
        } else {
            throw new PkiException("11001006", "摘要操作失败 模块不支持此种操作 " + policyType);
        }
    }

    /**
     * HMAC产生
     *
     * @param mKey       密钥对象
     * @param policy     算法策略
     * @param in         待计算的数据流
     * @param bufferSize 数据分块的大小
     * @return 经过HMAC算法计算后的摘要数据
     * @throws PkiException
     */
    @Override
    public byte[] mac(AlgPolicy policy, byte[] mKey, InputStream in, int bufferSize) throws PkiException {
        // Only these three exact names are accepted; the choice below maps each one to its digest.
        String policyType = policy.getPolicyType();
        if (!"HMac-SHA1".equals(policyType) && !"HMac-SHA256".equals(policyType) && !"HMac-SM3".equals(policyType)) {
            throw new PkiException("11001011", "Hmac消息摘要失败不支持的算法类型 " + policyType);
        }
        HMac mac;
        // The MAC length follows the digest: 20 bytes for SHA-1 and 32 bytes for SHA-256 and SM3,
        // which sizes the result array.
        if (policyType.equals("HMac-SHA1")) {
            mac = new HMac(new SHA1Digest());
        } else if (policyType.equals("HMac-SHA256")) {
            mac = new HMac(new SHA256Digest());
        } else {
            mac = new HMac(new SM3Digest());
        }
        byte[] result = new byte[mac.getMacSize()];
        // The MAC must be keyed before any update. HMAC takes a key of any length, hashing keys
        // longer than the digest's block size.
        mac.init(new KeyParameter(mKey));
        try {
            // A non-positive bufferSize falls back to 1 MiB, as in the stream hash.
            if (bufferSize <= 0) {
                bufferSize = 1 << 20;
            }
            byte[] buffer = new byte[bufferSize];
            int readLen = 0;
            while ((readLen = in.read(buffer)) > 0) {
                mac.update(buffer, 0, readLen);
            }
            mac.doFinal(result, 0);
            // As in hash, the input is closed only after a successful read and doFinal.
            in.close();
            return result;
        } catch (Exception e) {
            throw new PkiException("11001011", "Hmac消息摘要失败 policyType =" + policyType, e);
        }
    }

    @Override
    public boolean restoreAllKey(byte[] authInfo, byte[] backupData) throws PkiException {
        throw new PkiException("11001021", "恢复设备内所有密钥失败 模块不支持此种操作");
    }

    /**
     * @param e2Bytes RE对应的值
     * @param dBytes  端生成密钥值d2密钥
     * @return dcs
     */
    @Override
    public byte[] semV2Client2CalcDCS(byte[] e2Bytes, byte[] dBytes) {
        // Multiplies e2Bytes by the inverse of dBytes taken modulo the curve order n; an argument
        // with no inverse makes modInverse throw ArithmeticException, which is not caught here.
        return ByteArrayUtil.byteArray2BigInteger(e2Bytes).multiply(
                ByteArrayUtil.byteArray2BigInteger(dBytes).modInverse(x9N)).toByteArray();
    }


    /**
     * 计算g1
     *
     * @param rBytes1 R1对应的值
     * @param e2Bytes e2对应的值
     * @return g1
     */
    @Override
    public byte[] semV2ClientG1(byte[] rBytes1, byte[] e2Bytes) {
        // g1 = R1·e2 mod n, computed through bigIntegerModMul with the curve order as the modulus.
        return bigIntegerModMul(rBytes1, e2Bytes, x9N.toByteArray());
    }

    /**
     * 计算G2
     *
     * @return R2
     */
    @Override
    public byte[] semV2ClientG2() {
        // Returns a fresh random scalar in the range 1 to n − 1 on every call, through
        // generateRangeRandom with an empty bound.
        return generateRangeRandom(null);
    }

    /**
     * @param e2Bytes R3对应的值
     * @param dBytes  端生成密钥值d2密钥
     * @return G3
     */
    @Override
    public byte[] semV2ClientG3(byte[] e2Bytes, byte[] dBytes) {
        // Multiplies dBytes by the inverse of e2Bytes taken modulo the curve order n, the same
        // shape as semV2Client2CalcDCS with the roles of its two arguments swapped.
        return ByteArrayUtil.byteArray2BigInteger(dBytes).multiply(
                ByteArrayUtil.byteArray2BigInteger(e2Bytes).modInverse(x9N)).toByteArray();
    }

    /**
     * Computes DSS = g3·d1 mod n through bigIntegerModMul with the curve order as the modulus.
     */
    @Override
    public byte[] semV2Server2CalcDSS(byte[] g3, byte[] d1) {
        return bigIntegerModMul(g3, d1, x9N.toByteArray());
    }

    /**
     * Takes the inverse of e1 modulo the curve order, then multiplies it by R2 and by R3 in turn.
     */
    @Override
    public byte[] semV2ServerG4(byte[] R2, byte[] e1, byte[] R3) {
        return ByteArrayUtil.byteArray2BigInteger(e1).modInverse(x9N).multiply(
                ByteArrayUtil.byteArray2BigInteger(R2)).multiply(
                ByteArrayUtil.byteArray2BigInteger(R3)).toByteArray();

    }

    /**
     * Hashes the data, then signs the digest. The hash is chosen by substring of the upper-cased
     * signature name, SM3 tested first: "SM3WithSM2" hashes with SM3 and keeps the policy
     * parameter, so an SM3Param's key and ID enter the digest, while "SHA256WithRSA" hashes with
     * SHA256 and drops the parameter.
     */
    @Override
    public byte[] signData(AlgPolicy policy, byte[] data, BjcaKey prikey) throws PkiException {
        try {
            AlgPolicy hashPolicy = null;
            if (policy.getPolicyType().toUpperCase().contains("SM3")) {
                hashPolicy = new AlgPolicy("SM3", policy.getParam());
            } else if (policy.getPolicyType().toUpperCase().contains("SHA1")) {
                hashPolicy = new AlgPolicy("SHA1");
            } else if (policy.getPolicyType().toUpperCase().contains("SHA256")) {
                hashPolicy = new AlgPolicy("SHA256");
            } else if (policy.getPolicyType().toUpperCase().contains("SHA224")) {
                hashPolicy = new AlgPolicy("SHA224");
            } else if (policy.getPolicyType().toUpperCase().contains("SHA384")) {
                hashPolicy = new AlgPolicy("SHA384");
            } else if (policy.getPolicyType().toUpperCase().contains("SHA512")) {
                hashPolicy = new AlgPolicy("SHA512");
            } else {
                // A name with none of these markers is rejected here, and the catch below rewraps
                // the rejection under code 11001009.
                throw new PkiException("不支持的算法类型");
            }
            // The chosen hash name must itself be in AlgConstant.hashAlgs; signHashedData then
            // validates the original policy type against the signature lists.
            byte[] hash = hash(hashPolicy, data);
            return signHashedData(policy, hash, prikey);
        } catch (PkiException e) {
            throw new PkiException("11001009", "签名操作失败", e);
        }
    }

    /**
     * @param policy 算法类型
     * @param data   待签名的数据
     * @param wmkey  ED25519私钥
     * @return 签名数据
     * @throws PkiException
     */
    @Override
    public byte[] signDataED25519(AlgPolicy policy, byte[] data, BjcaKey wmkey) throws PkiException {
        throw new PkiException("11001022", "模块不支持此种操作 ED25519算法暂不支持");
    }

    /**
     * @param policy 算法类型
     * @param data   待签名的数据
     * @param wmkey  SM9密钥对
     * @return 签名后的数据
     * @throws PkiException
     */
    @Override
    public byte[] signDataSM9(AlgPolicy policy, byte[] data, BjcaKeyPair wmkey) throws PkiException {
        throw new PkiException("11001009", "签名操作失败 模块不支持此种操作");
    }

    /**
     * 对已哈希的数据进行签名，目前支持 RSA 算法和 SM2 算法
     *
     * @param policy          签名算法类型
     * @param hashedData      待签名的摘要数据
     * @param signerPriKey    签名私钥对象
     * @return 返回签名后的数据
     * @throws PkiException PkiException
     */
    @Override
    public byte[] signHashedData(AlgPolicy policy, byte[] hashedData, BjcaKey signerPriKey) throws PkiException {
        // Signs a digest supplied by the caller. The RSA branch wraps the digest in DigestInfo
        // first, and the SM2 branch hands it straight to the SM2 signer.
        String policyType = policy.getPolicyType();
        if (!AlgConstant.signAlgs.contains(policyType)) {
            throw new PkiException("11001009", "签名操作失败 模块不支持此种操作 " + policyType);
        }
        if (AlgConstant.rsaSignAlgs.contains(policyType)) {
            // Maps the exact signature name to its digest OID, for example "SHA256WithRSA" to
            // id_sha256; the DigestInfo built next is labelled with this OID.
            ASN1ObjectIdentifier oid = null;
            if ("SHA256WithRSA".equals(policyType)) {
                oid = NISTObjectIdentifiers.id_sha256;
            } else if ("SHA1WithRSA".equals(policyType)) {
                oid = OIWObjectIdentifiers.idSHA1;
            } else if ("SHA224WithRSA".equals(policyType)) {
                oid = NISTObjectIdentifiers.id_sha224;
            } else if ("SHA384WithRSA".equals(policyType)) {
                oid = NISTObjectIdentifiers.id_sha384;
            } else if ("SHA512WithRSA".equals(policyType)) {
                oid = NISTObjectIdentifiers.id_sha512;
            }
            try {
                // The encoded DigestInfo is the input of the provider's plain "RSA" signature, and
                // no digest is computed again here, so hashedData must already be the hash named
                // by the policy.
                byte[] digestData = derEncode(oid, hashedData);
                Signature signer = Signature.getInstance("RSA", "BJCAJE");
                signer.initSign((PrivateKey) KeyPairUtil.convertKey(signerPriKey));
                signer.update(digestData);
                return signer.sign();
            } catch (Exception e) {
                throw new PkiException("11001009", "签名操作失败", e);
            }
        } else if (AlgConstant.sm2SignAlgs.contains(policyType)) {
            // The private key is converted and cast to BCECPrivateKey; another key type fails the
            // cast, which is caught and reported as 11001009. The input is the digest, as produced
            // by hash with SM3 in signData.
            SM2Signer signer = new SM2Signer();
            try {
                signer.initHashed(true, ECUtil.generatePrivateKeyParameter((BCECPrivateKey) KeyPairUtil.convertKey(signerPriKey)));
                signer.updateHashed(hashedData);
                return signer.generateHashedSignature();
            } catch (Exception e) {
                throw new PkiException("11001009", "签名操作失败", e);
            }
        } else {
            throw new PkiException("11001009", "签名操作失败 模块不支持此种操作 " + policyType);
        }
    }

    /**
     * 发起方计算生成密钥，模块不支持此种操作
     *
     * @param userPrivateKey 用户密钥对
     * @param protectedKey   保护密钥
     * @param dataLen        协商会话密钥的长度
     * @param ID             发起方ID
     * @param SB             响应方身份SB
     * @param keyExchange    协商结果
     * @return 协商结果
     * @throws PkiException
     */
    @Override
    public byte[][] sm9ExchangeKeyInitiatorComputeKey(BjcaKeyPair userPrivateKey, BjcaKey protectedKey,
                                                      int dataLen, byte[] ID, byte[] SB, Map keyExchange) throws PkiException {
        throw new PkiException("11001015", "SM9密钥协商失败 模块不支持此种操作");
    }

    /**
     * 发起方发起密钥协商请求，模块不支持此种操作
     *
     * @param userPrivateKey 用户密钥对
     * @param protectedKey   保护密钥
     * @param dataLen        协商会话密钥的长度
     * @return keyExchange 包括协商ID和协商数据字节的对象
     * @throws PkiException
     */
    @Override
    public Map sm9ExchangeKeyInitiatorRequest(BjcaKeyPair userPrivateKey, BjcaKey protectedKey, int dataLen) throws PkiException {
        throw new PkiException("11001015", "SM9密钥协商失败 模块不支持此种操作");
    }

    /**
     * 响应方计算生成密钥，模块不支持此种操作
     *
     * @param userPrivateKey 用户密钥对
     * @param protectedKey   保护密钥
     * @param dataLen        协商会话密钥的长度
     * @param data           发起方提供的协商数据
     * @return 协商结果
     * @throws PkiException
     */
    @Override
    public byte[][] sm9ExchangeKeyResponder(BjcaKeyPair userPrivateKey, BjcaKey protectedKey, int dataLen, byte[] data) throws PkiException {
        throw new PkiException("11001015", "SM9密钥协商失败 模块不支持此种操作");
    }

    /**
     * 使用SM9算法解封对称密钥，模块不支持此种操作
     *
     * @param userPrivateKey 用户密钥对
     * @param dataLen        解密数据长度
     * @param data           待解封数据
     * @return 解封后的密钥
     * @throws PkiException
     */
    @Override
    public byte[] sm9UnWrapKey(BjcaKeyPair userPrivateKey, int dataLen, byte[] data) throws PkiException {
        throw new PkiException("11001014", "SM9密钥解封失败 模块不支持此种操作");
    }

    /**
     * 使用SM9算法封装对称密钥，模块不支持此种操作
     *
     * @param protectedKey 加密口令关联密钥
     * @param dataLen      加密数据长度
     * @return 封装结果
     * @throws PkiException
     */
    @Override
    public byte[][] sm9WrapKey(BjcaKey protectedKey, int dataLen) throws PkiException {
        throw new PkiException("11001013", "SM9密钥封装失败 模块不支持此种操作");
    }

    /**
     * 验证签名
     *
     * @param policy       算法类型
     * @param data         待验证签名的数据
     * @param singData     待验证的签名数据
     * @param signerPubKey 公钥
     * @return 验证结果，验证通过返回true;否则返回false
     * @throws PkiException
     */
    @Override
    public boolean verifySignData(AlgPolicy policy, byte[] data, byte[] singData, BjcaKey signerPubKey) throws PkiException {
        // Unlike signData, this hashes nothing itself: the provider Signature is looked up by the
        // full policy name, for example "SHA256WithRSA", and hashes the data internally. It
        // returns false on a signature mismatch and throws PkiException on setup or format errors.
        String policyType = policy.getPolicyType();
        if (!AlgConstant.signAlgs.contains(policyType)) {
            throw new PkiException("11001010", "验证签名操作失败 模块不支持此种操作 " + policyType);
        }
        if (AlgConstant.rsaSignAlgs.contains(policyType)) {
            try {
                Signature signer = Signature.getInstance(policyType, "BJCAJE");
                signer.initVerify((PublicKey) KeyPairUtil.convertKey(signerPubKey));
                signer.update(data);
                return signer.verify(singData);
            } catch (Exception e) {
                throw new PkiException("11001010", "验证签名操作失败", e);
            }
        } else if (AlgConstant.sm2SignAlgs.contains(policyType)) {
            try {
                Signature signer = Signature.getInstance(policyType, "BJCAJE");
                signer.initVerify((PublicKey) KeyPairUtil.convertKey(signerPubKey));
                signer.update(data);
                return signer.verify(singData);
            } catch (Exception e) {
                throw new PkiException("11001010", "验证签名操作失败", e);
            }
        } else {
            throw new PkiException("11001010", "验证签名操作失败 模块不支持此种操作 " + policyType);
        }
    }

    /**
     * 验证签名失败 模块不支持此种操作
     *
     * @param policy  算法类型
     * @param plainData 待验证的原文数据
     * @param signData  待验证的签名数据
     * @param pubKey    SM9验证签名公钥
     * @return 验证签名结果
     * @throws PkiException
     */
    @Override
    public boolean verifySignDataSM9(AlgPolicy policy, byte[] plainData, byte[] signData, BjcaKey pubKey) throws PkiException {
        throw new PkiException("11001010", "验证签名操作失败 模块不支持此种操作");
    }

    /**
     * SM2算法、RSA算法验证hash数据签名
     *
     * @param policy    算法类型SM2算法、RSA算法
     * @param plainData 待验证的摘要数据
     * @param signData  待验证的签名数据
     * @param pubKey    验证签名公钥
     * @return 验证签名结果
     * @throws PkiException
     */
    @Override
    public boolean verifySignHashedData(AlgPolicy policy, byte[] plainData, byte[] signData, BjcaKey pubKey) throws PkiException {
        String policyType = policy.getPolicyType();
        if (!AlgConstant.signAlgs.contains(policyType)) {
            throw new PkiException("11001010", "验证签名操作失败 模块不支持此种操作 " + policyType);
        }
        // Mirrors signHashedData with the same name-to-OID mapping and DigestInfo encoding, so a
        // signature made there with the same policy and digest verifies here.
        if (AlgConstant.rsaSignAlgs.contains(policyType)) {
            ASN1ObjectIdentifier oid = null;
            if ("SHA256WithRSA".equals(policyType)) {
                oid = NISTObjectIdentifiers.id_sha256;
            } else if ("SHA1WithRSA".equals(policyType)) {
                oid = OIWObjectIdentifiers.idSHA1;
            } else if ("SHA224WithRSA".equals(policyType)) {
                oid = NISTObjectIdentifiers.id_sha224;
            } else if ("SHA384WithRSA".equals(policyType)) {
                oid = NISTObjectIdentifiers.id_sha384;
            } else if ("SHA512WithRSA".equals(policyType)) {
                oid = NISTObjectIdentifiers.id_sha512;
            }
            try {
                byte[] encPlainData = derEncode(oid, plainData);
                Signature signer = Signature.getInstance("RSA", "BJCAJE");
                signer.initVerify((PublicKey) KeyPairUtil.convertKey(pubKey));
                signer.update(encPlainData);
                return signer.verify(signData);
            } catch (Exception e) {
                throw new PkiException("11001010", "验证签名操作失败", e);
            }
        } else if (AlgConstant.sm2SignAlgs.contains(policyType)) {
            // initHashed(false, ...) puts the signer in verify mode with the converted public key,
            // and plainData must be the digest, not the message.
            SM2Signer signer = new SM2Signer();
            try {
                signer.initHashed(false, ECUtil.generatePublicKeyParameter((BCECPublicKey) KeyPairUtil.convertKey(pubKey)));
                signer.updateHashed(plainData);
                return signer.verifyHashedSignature(signData);
            } catch (InvalidKeyException e) {
                throw new PkiException("11001010", "验证签名操作失败", e);
            }
        } else {
            throw new PkiException("11001010", "验证签名操作失败 模块不支持此种操作 " + policyType);
        }
    }

    /**
     * 验证签名
     *
     * @param policy   算法类型
     * @param plainData  待验证的摘要数据
     * @param signData   待验证的签名数据
     * @param pubKey     ED25519验签公钥
     * @return 验证签名结果
     * @throws PkiException
     */
    @Override
    public boolean verifySignedDataED25519(AlgPolicy policy, byte[] plainData, byte[] signData, BjcaKey pubKey) throws PkiException {
        throw new PkiException("11001013", "SM9密钥封装失败 模块不支持此种操作");
    }

    private boolean doCipher(AlgPolicy policy, BjcaKey wmkey, boolean isEnc, InputStream in, OutputStream o,
                            int bufSize, int gcmByteLen, byte[] aad, int tagLen) throws PkiException {
        // Streaming cipher with AEAD support, used by the eight-argument encrypt and decrypt; it
        // differs from the five-argument version only in how GCM and CCM are set up.
        String policyType = policy.getPolicyType();

        try {
            int opMode = isEnc ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            Cipher cipher = Cipher.getInstance(policyType, "BJCAJE");
            if (checkPolicyTypeIv(policyType)) {
                if (policy.getParam() == null) {
                    throw new PkiException("policyType= " + policyType + " ,IVParam参数为空");
                }
                IVParam ivParam = (IVParam) policy.getParam();
                // For GCM or CCM, the first gcmByteLen bytes of the IV become the nonce and tagLen
                // is converted from bytes to bits. Example: a 16-byte IV with gcmByteLen 12 and
                // tagLen 16 gives a 12-byte nonce and a 128-bit tag. An IV shorter than gcmByteLen
                // makes arraycopy throw, and the catch below reports it.
                if (policyType.contains("GCM") || policyType.contains("CCM")) {
                    byte[] iv = new byte[gcmByteLen];
                    System.arraycopy(ivParam.getIv(), 0, iv, 0, gcmByteLen);
                    // The associated data goes into the parameter spec, so the authentication tag
                    // covers it without it being part of the stream.
                    AEADParameterSpec gcmSpec = new AEADParameterSpec(iv, tagLen * 8, aad);
                    cipher.init(opMode, KeyPairUtil.convertKey(wmkey), gcmSpec);
                } else {
                    IvParameterSpec ivSpec = new IvParameterSpec(ivParam.getIv());
                    cipher.init(opMode, KeyPairUtil.convertKey(wmkey), ivSpec);
                }
            } else {
                cipher.init(opMode, KeyPairUtil.convertKey(wmkey));
            }
            CipherInputStream cis = new CipherInputStream(in, cipher);
            // As in the five-argument version, bufSize has no fallback and the three streams are
            // closed only after a successful copy.
            byte[] buffer = new byte[bufSize];
            int r;
            while ((r = cis.read(buffer)) != -1) {
                o.write(buffer, 0, r);
            }
            in.close();
            cis.close();
            o.close();
            return true;
        } catch (Exception e) {
            throw new PkiException("流方式加解密失败！", e);
        }
    }

    /**
     * 按算法类型产生密钥对，返回公钥和私钥的编码
     *
     * @param algType
     * @param keyLen
     * @return
     * @throws PkiException
     */
    private byte[][] genKeyPair(String algType, int keyLen) throws PkiException {
        // Index 0 holds the public key bytes and index 1 the private key bytes, the layout
        // genKeyPair(AlgPolicy, int) reads.
        byte[][] keyValue = new byte[2][];
        if ("RSA".equals(algType) || "ED25519".equals(algType)) {
            try {
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(algType, "BJCAJE");

                // For RSA, keyLen is the modulus size in bits passed to the generator; the keys
                // come back in their standard encoded forms from getEncoded.
                keyPairGenerator.initialize(keyLen);
                KeyPair keyPair = keyPairGenerator.generateKeyPair();
                keyValue[0] = keyPair.getPublic().getEncoded();
                keyValue[1] = keyPair.getPrivate().getEncoded();
            } catch (Exception e) {
                throw new PkiException("11001002", "产生非对称密钥对失败", e);
            }
        } else if ("SM2".equals(algType)) {
            try {
                // SM2 ignores keyLen: the curve is fixed to sm2p256v1 and a fresh SecureRandom
                // drives generation.
                ECGenParameterSpec eCGenParameterSpec = new ECGenParameterSpec("sm2p256v1");
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC", "BJCAJE");
                keyPairGenerator.initialize(eCGenParameterSpec, new SecureRandom());
                KeyPair keyPair = keyPairGenerator.generateKeyPair();

                BCECPublicKey Public = (BCECPublicKey) keyPair.getPublic();
                BCECPrivateKey Private = (BCECPrivateKey) keyPair.getPrivate();

                // The public key is built as the 65-byte uncompressed point 0x04 || X || Y, with
                // 32 bytes for each coordinate.
                byte[] pubKey = new byte[65];
                // The private scalar is taken as minimal unsigned big-endian bytes and is not
                // padded, so it can be shorter than 32 bytes when its leading bytes are zero.
                byte[] pk = BigIntegers.asUnsignedByteArray(Private.getD());
                byte[] xx = BigIntegers.asUnsignedByteArray(Public.getQ().getXCoord().toBigInteger());
                byte[] yy = BigIntegers.asUnsignedByteArray(Public.getQ().getYCoord().toBigInteger());

                byte[] pk01 = new byte[1];
                pk01[0] = (byte) 4;
                System.arraycopy(pk01, 0, pubKey, 0, 1);//拷贝首字节
                // Coordinates are right-aligned in their 32-byte slots: an X of 31 bytes is copied
                // to offsets 2 to 32 and byte 1 stays zero, which keeps X within bytes 1 to 32 and
                // Y within 33 to 64.
                System.arraycopy(xx, 0, pubKey, 33 - xx.length, xx.length);//按实际长度右对齐拷贝
                System.arraycopy(yy, 0, pubKey, 65 - yy.length, yy.length);
                keyValue[0] = pubKey;
                keyValue[1] = pk;
            } catch (Exception e) {
                throw new PkiException("11001002", "产生非对称密钥对失败", e);
            }
        } else {
            // Any other name is rejected with code 11001002; the public genKeyPair already filters
            // names, so this guards direct calls.
            throw new PkiException("11001002", "产生非对称密钥对失败 模块不支持此种操作 " + algType);
        }
        return keyValue;
    }

    /**
     * 模块不支持此种操作
     *
     * @param policy    算法策略
     * @param wmkey     用于加密的key 只能为AES_128, AES_192,AES_256,SM4_128
     * @param encryptedData 要解密的数据
     * @param formatParameters 操作时需要的参数,格式参数
     * @param tweakValue       微调的tweak值
     * @return result 定长的解密后的数据
     * @throws PkiException PkiException
     */
    @Override
    public int[] fpeDecrypt(AlgPolicy policy, BjcaKey wmkey, int[] encryptedData, int formatParameters, byte[] tweakValue)
        throws PkiException {
        throw new PkiException("004", "模块不支持此种操作");
    }

    /**
     * 模块不支持此种操作
     *
     * @param policy           算法策略
     * @param wmkey            用于加密的key 只能为AES_128, AES_192,AES_256,SM4_128
     * @param data             待加密的数据
     * @param formatParameters 操作时需要的参数,格式参数
     * @param tweakValue       微调的tweak值
     * @return result 加密后的数据
     * @throws PkiException PkiException
     */
    @Override
    public int[] fpeEncrypt(AlgPolicy policy, BjcaKey wmkey, int[] data, int formatParameters, byte[] tweakValue)
        throws PkiException {
        throw new PkiException("004", "模块不支持此种操作");
    }

    private byte[] doCipher(AlgPolicy policy, BjcaKey wmkey, boolean isEnc, byte[] in) throws PkiException,
        InvalidCipherTextException, IOException, InvalidAlgorithmParameterException, InvalidKeyException,
        NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException,
        NoSuchPaddingException {
        // One-shot cipher for the byte-array encrypt and decrypt. The exact name "SM2" goes to the
        // SM2 engine; every other name, the RSA transformations included, goes through a JCA
        // Cipher.
        String policyType = policy.getPolicyType();
        byte[] result = null;
        if (policyType.equals("SM2")) {
            // The engine is set to the C1C3C2 ciphertext order, and the same processBlockDer call
            // serves both directions.
            SM2Engine sm2Engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            Key wmkey1 = KeyPairUtil.convertKey(wmkey);
            if (isEnc) {
                BCECPublicKey publicKey = (BCECPublicKey) wmkey1;
                // Encryption uses the public point with KeyPairUtil's domain parameters and a
                // fresh SecureRandom, which the engine needs for its per-message randomness, so
                // encrypting the same data twice gives different ciphertexts.
                ECPublicKeyParameters publicKeyParameters = new ECPublicKeyParameters(publicKey.getQ(), KeyPairUtil.ecDomainParameters);
                sm2Engine.init(true, new ParametersWithRandom(publicKeyParameters, new SecureRandom()));
            } else {
                // Decryption needs only the private scalar d; no randomness is supplied.
                BCECPrivateKey privateKey = (BCECPrivateKey) wmkey1;
                ECPrivateKeyParameters privateKeyParameters = new ECPrivateKeyParameters(privateKey.getD(), KeyPairUtil.ecDomainParameters);
                sm2Engine.init(false, privateKeyParameters);
            }
            result = sm2Engine.processBlockDer(in, 0, in.length);
        } else {
            // RSA names such as "RSA/ECB/PKCS1PADDING" contain no IV marker, so they take the
            // plain init below.
            Cipher cipher = Cipher.getInstance(policyType, "BJCAJE");
            int opMode = isEnc ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            if (checkPolicyTypeIv(policyType)) {
                // The cast comes before the null check; a null parameter casts without error and
                // is then rejected, but a parameter of another type fails the cast and reaches the
                // caller's catch.
                IVParam ivParam = (IVParam) policy.getParam();
                if (ivParam == null) {
                    throw new PkiException("IVParam参数为空");
                }
                IvParameterSpec ivSpec = new IvParameterSpec(ivParam.getIv());
                cipher.init(opMode, KeyPairUtil.convertKey(wmkey), ivSpec);
            } else {
                cipher.init(opMode, KeyPairUtil.convertKey(wmkey));
            }
            // The whole input is processed in one doFinal, so memory use grows with the data size,
            // unlike the streaming variants.
            result = cipher.doFinal(in);
        }
        // A null result from either branch is turned into an exception, so callers never receive
        // null.
        if (result == null) {
            throw new PkiException("运算结果为空");
        }
        return result;
    }

    private byte[] doCipher(AlgPolicy policy, BjcaKey wmkey, boolean isEnc, byte[] in,
                            int gcmByteLen, byte[] aad, int tagLen) throws PkiException,
            InvalidCipherTextException, IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // Same as the four-argument doCipher, except that GCM and CCM get an AEAD spec built from
        // gcmByteLen, aad and tagLen.
        String policyType = policy.getPolicyType();
        byte[] result = null;
        if (policyType.equals("SM2")) {
            SM2Engine sm2Engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            Key wmkey1 = KeyPairUtil.convertKey(wmkey);
            if (isEnc) {
                BCECPublicKey publicKey = (BCECPublicKey) wmkey1;
                ECPublicKeyParameters publicKeyParameters = new ECPublicKeyParameters(publicKey.getQ(), KeyPairUtil.ecDomainParameters);
                sm2Engine.init(true, new ParametersWithRandom(publicKeyParameters, new SecureRandom()));
            } else {
                BCECPrivateKey privateKey = (BCECPrivateKey) wmkey1;
                ECPrivateKeyParameters privateKeyParameters = new ECPrivateKeyParameters(privateKey.getD(), KeyPairUtil.ecDomainParameters);
                sm2Engine.init(false, privateKeyParameters);
            }
            result = sm2Engine.processBlockDer(in, 0, in.length);
        } else {
            Cipher cipher = Cipher.getInstance(policyType, "BJCAJE");
            int opMode = isEnc ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            if (checkPolicyTypeIv(policyType)) {
                IVParam ivParam = (IVParam) policy.getParam();
                if (ivParam == null) {
                    throw new PkiException("IVParam参数为空");
                }

                // Same nonce truncation and bytes-to-bits tag conversion as the streaming AEAD
                // path: tagLen 16 gives a 128-bit tag.
                if (policyType.contains("GCM") || policyType.contains("CCM")) {
                    byte[] iv = new byte[gcmByteLen];
                    System.arraycopy(ivParam.getIv(), 0, iv, 0, gcmByteLen);
                    AEADParameterSpec gcmSpec = new AEADParameterSpec(iv, tagLen * 8, aad);
                    cipher.init(opMode, KeyPairUtil.convertKey(wmkey), gcmSpec);
                } else {
                    IvParameterSpec ivSpec = new IvParameterSpec(ivParam.getIv());
                    cipher.init(opMode, KeyPairUtil.convertKey(wmkey), ivSpec);
                }
            } else {
                cipher.init(opMode, KeyPairUtil.convertKey(wmkey));
            }
            result = cipher.doFinal(in);
        }
        if (result == null) {
            throw new PkiException("运算结果为空");
        }
        return result;
    }


    /**
     * HMAC产生
     *
     * @param policy 算法策略
     * @param mKey   密钥对象
     * @param in     待计算的数据
     * @return 经过HMAC算法计算后的摘要数据
     * @throws PkiException
     */
    @Override
    public byte[] mac(AlgPolicy policy, byte[] mKey, byte[] in) throws PkiException {
        // Same algorithm selection as the streaming mac, over the whole array at once. There is no
        // try block here, so any runtime exception from the HMAC calls reaches the caller
        // directly, not as PkiException with 11001011.
        String policyType = policy.getPolicyType();
        if (!"HMac-SHA1".equals(policyType) && !"HMac-SHA256".equals(policyType) && !"HMac-SM3".equals(policyType)) {
            throw new PkiException("11001011", "Hmac消息摘要失败不支持的算法类型 " + policyType);
        }
        HMac mac;
        if (policyType.equals("HMac-SHA1")) {
            mac = new HMac(new SHA1Digest());
        } else if (policyType.equals("HMac-SHA256")) {
            mac = new HMac(new SHA256Digest());
        } else {
            mac = new HMac(new SM3Digest());
        }
        byte[] result = new byte[mac.getMacSize()];
        mac.init(new KeyParameter(mKey));
        mac.update(in, 0, in.length);
        mac.doFinal(result, 0);

        return result;
    }

    /**
     * 流方式对称解密
     *
     * @param policy        算法策略
     * @param wmkey         对称密钥
     * @param in            待解密数据-输入文件流
     * @param out           解密后数据输出文件流
     * @param bufferSize    数据分块的大小
     * @param gcmByteLen    GCM/CCM模式下使用的IV长度(字节)
     * @param aad           GCM/CCM模式下的附加认证数据
     * @param tagLen        GCM/CCM模式下的认证标签长度(字节)
     * @return 解密结果
     * @throws PkiException
     */
    @Override
    public boolean decrypt(AlgPolicy policy, BjcaKey wmkey, InputStream in, OutputStream out, int bufferSize,
                           int gcmByteLen, byte[] aad, int tagLen) throws PkiException {
        // Validates the name, then uses the AEAD-aware streaming cipher; gcmByteLen, aad and
        // tagLen matter only for GCM and CCM transformations.
        String policyType = policy.getPolicyType();
        if (!AlgConstant.checkSymmEncDecAlg(policyType)) {
            throw new PkiException("11001005", "解密操作失败 不支持的算法类型 " + policyType);
        }
        try {
            return doCipher(policy, wmkey, false, in, out, bufferSize,
                    gcmByteLen, aad, tagLen);
        } catch (Exception e) {
            throw new PkiException("11001005", "解密操作失败 " + policyType, e);
        }
    }

    /**
     * 流方式对称加密
     *
     * @param policy        算法策略
     * @param wmkey         对称密钥
     * @param in            待加密数据-输入文件流
     * @param out           加密后数据输出文件流
     * @param bufferSize    数据分块的大小
     * @param gcmByteLen    GCM/CCM模式下使用的IV长度(字节)
     * @param aad           GCM/CCM模式下的附加认证数据
     * @param tagLen        GCM/CCM模式下的认证标签长度(字节)
     * @return 加密结果
     * @throws PkiException
     */
    @Override
    public boolean encrypt(AlgPolicy policy, BjcaKey wmkey, InputStream in, OutputStream out, int bufferSize,
                           int gcmByteLen, byte[] aad, int tagLen) throws PkiException {
        // Mirror of the AEAD streaming decrypt, using encrypt mode and error code 11001004.
        String policyType = policy.getPolicyType();
        if (!AlgConstant.checkSymmEncDecAlg(policyType)) {
            throw new PkiException("11001004", "加密操作失败 不支持的算法类型 " + policyType);
        }
        try {
            return doCipher(policy, wmkey, true, in, out, bufferSize,
                    gcmByteLen, aad, tagLen);
        } catch (Exception e) {
            throw new PkiException("11001004", "加密操作失败 " + policyType, e);
        }
    }


    /**
     * 哈希计算
     *
     * @param policy 算法类型
     * @param data   待计算的数据
     * @return 经过摘要算法计算后摘要数据
     */
    @Override
    public byte[] hash(AlgPolicy policy, byte[] data) throws PkiException {
        // Same name check and routing as the streaming hash, over an in-memory array with no
        // stream to close.
        String policyType = policy.getPolicyType();
        if (!AlgConstant.hashAlgs.contains(policyType)) {
            throw new PkiException("11001006", "摘要操作失败 模块不支持此种操作 " + policyType);
        }
        if (AlgConstant.rsaHashAlgs.contains(policyType)) {
            try {
                // As in the streaming version, no provider name is given, so the installed
                // provider order decides which implementation answers.
                MessageDigest md = MessageDigest.getInstance(policyType);
                md.update(data);
                return md.digest();
            } catch (Exception e) {
                throw new PkiException("11001006", "摘要操作失败", e);
            }
        } else if (AlgConstant.sm2HashAlgs.contains(policyType)) {
            // With an SM3Param, the identity data from addId is absorbed before the message bytes,
            // giving the digest that signData then signs for SM2.
            byte[] out = new byte[32];
            try {
                int len = data.length;
                SM3Digest cenc = new SM3Digest();
                if (policy.getParam() != null) {
                    SM3Param param = (SM3Param) policy.getParam();
                    byte[] pubKey = param.getPubKey();//长度为33  或者64 或者65
                    byte[] uID = param.getId();
                    byte[] pk = KeyPairUtil.getDerPublickey(pubKey);
                    X9ECParameters sm2p256v1 = ECNamedCurveTable.getByName("sm2p256v1");
                    ECPoint point2 = sm2p256v1.getCurve().decodePoint(pk);
                    cenc.addId(point2.getXCoord().toBigInteger(), point2.getYCoord().toBigInteger(), uID);
                    len = data.length;
                }
                cenc.update(data, 0, len);
                cenc.doFinal(out, 0);
                return out;
            } catch (Exception e) {
                throw new PkiException("11001006", "摘要操作失败", e);
            }
        } else {
            throw new PkiException("11001006", "摘要操作失败 模块不支持此种操作 " + policyType);
        }
    }

    /**
     * 解密
     *
     * @param policy 算法策略
     * @param wmkey  密钥
     * @param data   待解密数据
     * @return 解密结果
     * @throws PkiException
     */
    @Override
    public byte[] decrypt(AlgPolicy policy, BjcaKey wmkey, byte[] data) throws PkiException {
        String policyType = policy.getPolicyType();

        // Besides the symmetric names AlgConstant accepts, only these three exact, case-sensitive
        // asymmetric names pass; "RSA/ECB/PKCS1Padding", for instance, fails these tests.
        boolean isRsa=policyType.equals("RSA/ECB/PKCS1PADDING");
        boolean isSm2=policyType.equals("SM2");
        boolean isRsaNoPadding=policyType.equals("RSA/NONE/NOPADDING");
        if (!AlgConstant.checkSymmEncDecAlg(policyType) && !(isRsa || isSm2 || isRsaNoPadding)) {
            throw new PkiException("11001005", "解密操作失败 不支持的算法类型 " + policyType);
        }
        try {
            // "SM2" is handled by the SM2 engine inside doCipher; the RSA names and the symmetric
            // transformations go through Cipher.doFinal.
            return doCipher(policy, wmkey, false, data);
        } catch (Exception e) {
            throw new PkiException("11001005", "解密操作失败 " + policyType, e);
        }
    }

    /**
     * 加密
     *
     * @param policy 算法策略
     * @param wmkey  密钥
     * @param data   待加密数据
     * @return 加密结果
     * @throws PkiException
     */
    @Override
    public byte[] encrypt(AlgPolicy policy, BjcaKey wmkey, byte[] data) throws PkiException {
        String policyType = policy.getPolicyType();
        // Same name rules as decrypt; any doCipher failure, including an empty result, is reported
        // under 11001004.
        boolean isRsa=policyType.equals("RSA/ECB/PKCS1PADDING");
        boolean isSm2=policyType.equals("SM2");
        boolean isRsaNoPadding=policyType.equals("RSA/NONE/NOPADDING");
        if (!AlgConstant.checkSymmEncDecAlg(policyType)&& !(isRsa || isSm2 ||isRsaNoPadding)) {
            throw new PkiException("11001004", "加密操作失败 不支持的算法类型 " + policyType);
        }
        try {
            return doCipher(policy, wmkey, true, data);
        } catch (Exception e) {
            throw new PkiException("11001004", "加密操作失败 " + policyType, e);
        }
    }

    /**
     * 解密
     *
     * @param policy        算法策略
     * @param wmkey         密钥
     * @param data          待解密数据
     * @param gcmByteLen    GCM/CCM模式下使用的IV长度(字节)
     * @param aad           GCM/CCM模式下的附加认证数据
     * @param tagLen        GCM/CCM模式下的认证标签长度(字节)
     * @return 解密结果
     * @throws PkiException
     */
    @Override
    public byte[] decrypt(AlgPolicy policy, BjcaKey wmkey, byte[] data, int gcmByteLen, byte[] aad, int tagLen) throws PkiException {
        String policyType = policy.getPolicyType();
        // The AEAD arguments take effect only for GCM and CCM transformations; for SM2 and RSA
        // they are accepted and ignored.
        boolean isRsa=policyType.equals("RSA/ECB/PKCS1PADDING");
        boolean isSm2=policyType.equals("SM2");
        boolean isRsaNoPadding=policyType.equals("RSA/NONE/NOPADDING");
        if (!AlgConstant.checkSymmEncDecAlg(policyType)&& !(isRsa || isSm2 ||isRsaNoPadding)) {
            throw new PkiException("11001005", "解密操作失败 不支持的算法类型 " + policyType);
        }
        try {
            return doCipher(policy, wmkey, false, data, gcmByteLen, aad, tagLen);
        } catch (Exception e) {
            throw new PkiException("11001005", "解密操作失败 " + policyType, e);
        }
    }

    /**
     * 加密
     *
     * @param policy        算法策略
     * @param wmkey         密钥
     * @param data          待加密数据
     * @param gcmByteLen    GCM/CCM模式下使用的IV长度(字节)
     * @param aad           GCM/CCM模式下的附加认证数据
     * @param tagLen        GCM/CCM模式下的认证标签长度(字节)
     * @return 加密结果
     * @throws PkiException
     */
    @Override
    public byte[] encrypt(AlgPolicy policy, BjcaKey wmkey, byte[] data, int gcmByteLen, byte[] aad, int tagLen) throws PkiException {
        String policyType = policy.getPolicyType();
        // Same checks as the AEAD decrypt, in encrypt mode; the tag is produced here with the
        // requested length and checked on decryption.
        boolean isRsa=policyType.equals("RSA/ECB/PKCS1PADDING");
        boolean isSm2=policyType.equals("SM2");
        boolean isRsaNoPadding=policyType.equals("RSA/NONE/NOPADDING");
        if (!AlgConstant.checkSymmEncDecAlg(policyType)&& !(isRsa || isSm2 ||isRsaNoPadding)) {
            throw new PkiException("11001004", "加密操作失败 不支持的算法类型 " + policyType);
        }
        try {
            return doCipher(policy, wmkey, true, data, gcmByteLen, aad, tagLen);
        } catch (Exception e) {
            throw new PkiException("11001004", "加密操作失败 " + policyType, e);
        }
    }
}
