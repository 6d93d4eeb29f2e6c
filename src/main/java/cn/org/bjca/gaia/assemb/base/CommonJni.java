/*
 * Wraps one native cryptographic host, shared through a static field, behind the GaiaProvider
 * operations: key generation, symmetric and asymmetric encryption, signing, hashing, HMAC,
 * format-preserving encryption and the SM9 identity-based schemes. Each instance opens one device
 * handle, either soft or one of three hardware types. Every method that uses that handle, apart
 * from closeDevice, first checks bOpened_ and returns null or false while the device is closed.
 * The low-level methods pass hdev_ and raw bytes to the host and wrap any nonzero native handle in
 * a key, hash or HMAC object that the caller must destroy. The policy-level methods validate the
 * policy name, choose between key bytes and a device key index, call those low-level methods and
 * mostly turn null results into PkiException. SM9 master keys are generated once per scheme and
 * cached in static fields shared by all instances.
 */
package cn.org.bjca.gaia.assemb.base;

import cn.org.bjca.gaia.assemb.constant.AlgConstant;
import cn.org.bjca.gaia.assemb.exception.PkiException;
import cn.org.bjca.gaia.assemb.param.AlgPolicy;
import cn.org.bjca.gaia.assemb.param.BjcaKey;
import cn.org.bjca.gaia.assemb.param.BjcaKeyPair;
import cn.org.bjca.gaia.assemb.param.GenKeyParam;
import cn.org.bjca.gaia.assemb.param.IVParam;
import cn.org.bjca.gaia.assemb.param.SM3Param;
import cn.org.bjca.gaia.assemb.util.ByteArrayUtil;
import cn.org.bjca.gaia.assemb.util.KeyPairUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonJni implements GaiaProvider {
    /**
     * True only after openDevice has received a nonzero handle, and false again once closeDevice
     * runs. Every handle-using method tests it first, so a closed or never-opened instance answers
     * null, false or 0 without touching the host.
     */
    private boolean bOpened_;
    /**
     * Chooses between soft and hardware behaviour in the policy methods. SCF_DEVICE_SOFT always
     * takes the key-bytes route. Any other value, including the 0 left by the no-argument
     * constructor, allows device key slots whenever a key's id is not -1.
     */
    private int deviceType;
    /**
     * Native device handle returned by the host, where 0 means the open failed. closeDevice leaves
     * the old value in place and relies on bOpened_ to stop any further use of it.
     */
    private long hdev_;
    /**
     * One host for the whole JVM, shared by every instance. The static initializer and
     * initializeInstance set it, and terminateInstance clears it. Every constructor refuses to run
     * while it is null.
     */
    static SCFJniHost jnihost_;
    /**
     * Cached SM9 master pairs, one per scheme, each a two-element array with the master public key
     * at index 0 and the master private key at index 1. They stay null until genKeyPairSM9Master
     * first runs for that scheme, and only that method assigns them. They are static, so every SM9
     * user key, signature, ciphertext and exchange made through this class in one JVM is tied to
     * the same master.
     */
    public static  byte [][]  masterSignKeySM9;
    public static  byte [][]  masterEncryptKeySM9;
    public static  byte [][]  masterExchangeKeySM9;
    /**
     * Numeric algorithm identifiers handed to the native host, four of which checkSymAlgIsAEAD
     * compares against. They are public and non-final, so reassigning one changes what that
     * comparison matches on the next call.
     */
    public static int SGD_AES_BC = 268436544;
    public static int SGD_AES_CBC = 268436482;
    public static int SGD_AES_CCM = 335545344;
    public static int SGD_AES_CFB = 268436484;
    public static int SGD_AES_CTR = 268436512;
    public static int SGD_AES_ECB = 268436481;
    public static int SGD_AES_FPE = 402654208;
    public static int SGD_AES_GCM = 301990912;
    public static int SGD_AES_MAC = 268436496;
    public static int SGD_AES_OFB = 268436488;
    public static int SGD_AES_OFBNLF = 268436608;
    public static int SGD_AES_XTS = 285213696;
    public static int SGD_3DES_CBC = 268437506;
    public static int SGD_3DES_CFB = 268437508;
    public static int SGD_3DES_ECB = 268437505;
    public static int SGD_3DES_MAC = 268437520;
    public static int SGD_3DES_OFB = 268437512;
    public static int SGD_RSA = 65536;
    public static int SGD_SHA1 = 2;
    public static int SGD_SHA1_RSA = 65538;
    public static int SGD_SHA256 = 4;
    public static int SGD_SHA256_RSA = 65540;
    public static int SGD_SHA384 = 16;
    public static int SGD_SHA512 = 32;
    public static int SGD_SHA224 = 8;
    public static int SGD_SM1_CBC = 258;
    public static int SGD_SM1_CFB = 260;
    public static int SGD_SM1_CTR = 288;
    public static int SGD_SM1_ECB = 257;
    public static int SGD_SM1_FPE = 134217984;
    public static int SGD_SM1_MAC = 272;
    public static int SGD_SM1_OFB = 264;
    public static int SGD_SM2 = 131328;
    public static int SGD_SM2_1 = 131584;
    public static int SGD_SM2_2 = 132096;
    public static int SGD_SM2_3 = 133120;
    public static int SGD_SM3 = 1;
    public static int SGD_SM3_RSA = 65537;
    public static int SGD_SM3_SM2 = 131585;
    public static int SGD_SM3_SM9 = 262657;
    public static int SGD_SM4_BC = 1088;
    public static int SGD_SM4_CBC = 1026;
    public static int SGD_SM4_CCM = 67109888;
    public static int SGD_SM4_CFB = 1028;
    public static int SGD_SM4_CTR = 1056;
    public static int SGD_SM4_ECB = 1025;
    public static int SGD_SM4_FPE = 134218752;
    public static int SGD_SM4_GCM = 33555456;
    public static int SGD_SM4_MAC = 1040;
    public static int SGD_SM4_OFB = 1032;
    public static int SGD_SM4_OFBNLF = 1152;
    public static int SGD_SM4_XTS = 16778240;
    public static int SGD_SSF33_CBC = 514;
    public static int SGD_SSF33_CFB = 516;
    public static int SGD_SSF33_CTR = 544;
    public static int SGD_SSF33_ECB = 513;
    public static int SGD_SSF33_FPE = 134218240;
    public static int SGD_SSF33_MAC = 528;
    public static int SGD_SSF33_OFB = 520;
    public static int SGD_ZUC_EEA3 = 2049;
    public static int SGD_ZUC_EIA3 = 2050;
    public static int SGD_ED25519 = 268500992;
    public static int SGD_SM9 = 262400;
    public static int SGD_SM9_1 = 262656;
    public static int SGD_SM9_2 = 263168;
    public static int SGD_SM9_3 = 264192;

    /**
     * Device types accepted by openDevice. The String constructor maps four fixed names onto them,
     * and deviceType keeps whichever one was opened.
     */
    public final static int SCF_DEVICE_SOFT = 1;
    public final static int SCF_DEVICE_SANSEC = 2;
    public final static int SCF_DEVICE_FISHMAN = 3;
    public final static int SCF_DEVICE_BJCA = 4;

    /**
     * Padding selectors for symmetric objects. SCF_SYMM_NOPADDING has no initializer, so its value
     * is 0. The FPE methods pass it in place of a padding derived from the policy name.
     */
    public static int SCF_SYMM_NOPADDING;
    public static int SCF_SYMM_PKCS5PADDING = 1;
    public static int SCF_SYMM_PKCS7PADDING = 2;
    /**
     * Mode argument for createSymKeyFromKey and createSymKeyFromKeyIndex, chosen by each encrypt
     * or decrypt method when it builds its symmetric object.
     */
    public final static int SCF_SYMM_DECRYPT = 0;
    public final static int SCF_SYMM_ENCRYPT = 1;
    /**
     * Key usage selector passed to the device. genKeyPair exports the public half of a new in-slot
     * pair using SCF_KEY_TYPE_SIGN.
     */
    public final static int SCF_KEY_TYPE_ENC = 1;
    public final static int SCF_KEY_TYPE_SIGN = 2;

    static {
        // Runs once at class load, so the shared host is in place before any constructor checks
        // jnihost_. If the host instance comes back null, every constructor below throws.
        initializeInstance();
    }

    public CommonJni() throws Exception {
        // Builds an unopened instance. bOpened_ stays false, so every device method returns null
        // or false until openDevice succeeds. deviceType 0 is not SCF_DEVICE_SOFT, so the policy
        // methods treat this instance as hardware.
        if (jnihost_ == null) {
            throw new Exception( "Can not get CommonJni instance!");
        }
        bOpened_ = false;
        deviceType = 0;
        hdev_ = 0;
    }

    public CommonJni(int deviceType ) throws Exception {
        // Opens the device straight away and fails construction on a zero handle, so a
        // successfully built instance is always open. deviceType is recorded only after the open
        // succeeds.
        if (jnihost_ == null) {
            throw new Exception( "Can not get CommonJni instance!");
        }
        if (!openDevice(deviceType)) {
            throw new Exception( "Can openDevice(deviceType:" + deviceType + ")!");
        }
        this.deviceType = deviceType;
    }

    /**********device**********/
    public CommonJni(String deviceSoftOrHard  ) throws PkiException {
        // Maps a device name onto a device type and opens it. An unrecognised name matches no
        // branch, leaves bOpened_ false and reaches the second exception, exactly as a failed open
        // does. A null name throws NullPointerException from equals. Unlike the int constructor,
        // failures here come back as PkiException with a numeric code.
        if (jnihost_ == null) {
            throw new PkiException("11000001", "初始化加密设备失败 ");
        }
        if(deviceSoftOrHard.equals("BJCASO")){
            bOpened_ = openDevice(SCF_DEVICE_SOFT);
            deviceType  = SCF_DEVICE_SOFT;
        }else if(deviceSoftOrHard.equals("SANSEC_CARD")){
            bOpened_ = openDevice(SCF_DEVICE_SANSEC);
            deviceType  = SCF_DEVICE_SANSEC;
        }else  if(deviceSoftOrHard.equals("FISHMAN_CARD")){
            bOpened_ = openDevice(SCF_DEVICE_FISHMAN);
            deviceType  = SCF_DEVICE_FISHMAN;
        }else if(deviceSoftOrHard.equals("BJCA_CARD")){
            bOpened_ = openDevice(SCF_DEVICE_BJCA);
            deviceType  = SCF_DEVICE_BJCA;
        }
        if(!bOpened_){
            throw new PkiException("11000002", "密码设备未进行初始化 ");
        }
    }

    public static void initializeInstance() {
        // A second call keeps the existing host. After terminateInstance it calls getInstance
        // again, which lets constructors succeed once more.
        if (jnihost_ != null) {
            return;
        }
        jnihost_ = SCFJniHost.getInstance();
    }

    public static void terminateInstance() {
        // Releases the shared host and clears the field, so constructors throw until
        // initializeInstance runs again. The field is static, so instances built earlier also see
        // null and must not be used afterwards.
        if (jnihost_ != null) {
            SCFJniHost.Release();
            jnihost_ = null;
        }
    }

    public String getVersion() {
        // Host-wide queries that take no device handle, so they skip the bOpened_ check and work
        // on an unopened instance.
        return jnihost_.getSCFVersion();
    }

    public boolean setParam(String name, String value) {
        return jnihost_.setSCFParam(name, value);
    }

    public boolean openDevice(int deviceType) {
        // A zero handle signals failure and leaves bOpened_ unchanged. On success the new handle
        // replaces hdev_ without closing any earlier handle held by this instance.
        hdev_ = jnihost_.openDevice(deviceType);
        if (hdev_ == 0) {
            return false;
        }
        bOpened_ = true;
        return true;
    }

    public boolean closeDevice() {
        // Clears bOpened_ before the native close, so this instance stops issuing device calls
        // even if the host reports a failed close. hdev_ keeps its old value.
        bOpened_ = false;
        return jnihost_.closeDevice(hdev_);
    }

    public int getDeviceMaxSymKeyNumber() {
        // Each of these three reads one field of the same host reply: index 0 for symmetric keys,
        // 1 for SM2 and 2 for RSA.
        return getKeyMaxNumber(0);
    }

    public int getDeviceMaxSM2KeyNumber() {
        return getKeyMaxNumber(1);
    }

    public int getDeviceMaxRSAKeyNumber() {
        return getKeyMaxNumber(2);
    }

    private int getKeyMaxNumber(int index) {
        // Expects exactly three comma-separated integers; for example, "64,32,16" gives 32 for
        // index 1. A closed device, a null reply or any other field count yields 0. A field
        // Integer.parseInt cannot read, such as " 32" with a leading space, throws
        // NumberFormatException.
        if (!bOpened_) {
            return 0;
        }
        String nummber = jnihost_.getKeyMaxNumber(hdev_);
        if (nummber == null) {
            return 0;
        }
        String[] parts = nummber.split(",");
        if (parts.length != 3) {
            return 0;
        }
        return Integer.parseInt(parts[index]);
    }

    public int[] enumSymKeyInDevice() {
        // Parses the host listing, where entries are separated by "&&&" and fields by "|". Only
        // entries with exactly three fields count, and the first field is the key index:
        // "1|a|b&&&5|c|d" gives [1, 5], while an entry "1|a" is skipped. An empty reply splits
        // into one empty entry and yields an empty array. The parts.length == 0 branch is reached
        // only for replies made entirely of separators, such as "&&&".
        if (!bOpened_) {
            return null;
        }
        String key_info = jnihost_.enumSymKeyInDevice(hdev_);
        if (key_info == null) {
            return null;
        }
        String[] parts = key_info.split("&&&");
        if (parts.length == 0) {
            return new int[0];
        }
        int[] keyids = new int[parts.length];
        int count = 0;
        for (String key : parts) {
            // Reassigning parts here does not disturb the loop, because the enhanced for already
            // holds a reference to the original array.
            parts = key.split("\\|");
            if (parts.length == 3) {
                keyids[count++] = Integer.parseInt(parts[0]);
            }
        }
        // keyids was sized for every entry, so copying the first count values drops the unused
        // slots left by skipped entries.
        int[] res = new int[count];
        System.arraycopy(keyids, 0, res, 0, count);
        return res;
    }

    /**
     * Slot-based key store operations. Each forwards hdev_, the slot number and its data to the
     * host, and reports a closed device as false or null.
     */
    public boolean generateSymKeyInDevice(int keyIndex, int bytelen) {
        if (!bOpened_) {
            return false;
        }
        return jnihost_.generateSymKeyInDevice(hdev_, keyIndex, bytelen);
    }

    public boolean importSymKeyToDevice(int keyIndex, byte[] key) {
        if (!bOpened_) {
            return false;
        }
        return jnihost_.importSymKeyToDevice(hdev_, keyIndex, key);
    }

    public boolean deleteSymKeyFromDevice(int keyIndex) {
        if (!bOpened_) {
            return false;
        }
        return jnihost_.deleteSymKeyFromDevice(hdev_, keyIndex);
    }

    /**
     * The password travels with the slot number to the host. restoreSymKeyToDevice takes a blob
     * and a password back into a slot.
     */
    public byte[] backupSymKeyFromDevice(int keyIndex, byte[] passwd) {
        if (!bOpened_) {
            return null;
        }
        return jnihost_.backupSymKeyFromDevice(hdev_, keyIndex, passwd);
    }

    public boolean restoreSymKeyToDevice(int keyIndex, byte[] backup, byte[] passwd) {
        if (!bOpened_) {
            return false;
        }
        return jnihost_.restoreSymKeyToDevice(hdev_, keyIndex, backup, passwd);
    }

    public int[] enumSM2KeyInDevice() {
        // Both read one shared host listing of asymmetric keys and filter it by the second field,
        // matched exactly and case-sensitively against "SM2" or "RSA".
        return enumAsymmKeyInDevice("SM2");
    }

    public int[] enumRSAKeyInDevice() {
        return enumAsymmKeyInDevice("RSA");
    }

    private int[] enumAsymmKeyInDevice(String algor) {
        // Same format and skipping rules as enumSymKeyInDevice, plus the rule that field two must
        // equal algor. For example, "2|SM2|x&&&4|RSA|y" gives [2] for "SM2" and [4] for "RSA". A
        // listing that differs only in letter case matches nothing.
        if (!bOpened_) {
            return null;
        }
        String key_info = jnihost_.enumAsymKeyInDevice(hdev_);
        if (key_info == null) {
            return null;
        }
        String[] parts = key_info.split("&&&");
        if (parts.length == 0) {
            return new int[0];
        }
        int[] keyids = new int[parts.length];
        int count = 0;
        for (String key : parts) {
            parts = key.split("\\|");
            if (parts.length == 3 && parts[1].equals(algor)) {
                keyids[count++] = Integer.parseInt(parts[0]);
            }
        }
        int[] res = new int[count];
        System.arraycopy(keyids, 0, res, 0, count);
        return res;
    }

    /**
     * keyType is passed through unchanged. genKeyPair(AlgPolicy, int) calls this with the
     * algorithm id from AlgConstant and the requested bit length.
     */
    public boolean generateKeyPairInDevice(int keyIndex, int keyType, int bits) {
        if (!bOpened_) {
            return false;
        }
        return jnihost_.generateKeyPairInDevice(hdev_, keyIndex, keyType, bits);
    }

    /**
     * The enc and sig blobs are forwarded together for one slot. Their encoding is whatever the
     * host accepts.
     */
    public boolean importKeyPairToDevice(int keyIndex,
                                         int keyType, byte[] enc, byte[] sig) {
        if (!bOpened_) {
            return false;
        }
        return jnihost_.importKeyPairToDevice(hdev_,
                keyIndex, keyType, enc, sig);
    }

    public boolean deleteKeyPairFromDevice(int keyIndex, int keyType) {
        if (!bOpened_) {
            return false;
        }
        return jnihost_.deleteKeyPairFromDevice(hdev_, keyIndex, keyType);
    }

    /**
     * Forwards the slot, usage type and size to the host. genKeyPair calls this right after
     * creating an in-slot pair, passing SCF_KEY_TYPE_SIGN and the policy length.
     */
    public byte[] exportPubicKeyFromDevice(int keyIndex, int keyType, int keyBits) {
        if (!bOpened_) {
            return null;
        }
        return jnihost_.exportPubicKeyFromDevice(hdev_, keyIndex, keyType, keyBits);
    }

    private CommonJniAsymKey genCipherKeyPair(int keyIndex, int keyType, int keyBits) {
        // Creates a pair bound to a device slot and wraps the nonzero native handle. genKeyPair
        // uses this only for a positive keyIndex on two of the hardware device types, and keeps
        // both the private bytes and the index in the key it returns.
        if (!bOpened_) {
            return null;
        }
        long hAsymKey = jnihost_.genCipherKeyPair(hdev_, keyIndex, keyType, keyBits);
        if (hAsymKey == 0) {
            return null;
        }
        return new CommonJniAsymKey(jnihost_, hAsymKey);
    }

    public CommonJniAsymKey genKeyPair(int keyType, int keyBits) {
        // Creates a pair in a fresh native object rather than in a device slot.
        // genKeyPairSM9Master passes keyBits 0 for SM9 masters. The returned object owns a native
        // handle, and the callers here destroy it once they have read the key bytes.
        if (!bOpened_) {
            return null;
        }
        long hAsymKey = jnihost_.genKeyPair(hdev_, keyType, keyBits);
        if (hAsymKey == 0) {
            return null;
        }
        return new CommonJniAsymKey(jnihost_, hAsymKey);
    }

    /**
     * Slot-level and whole-device backup and restore. The policy methods backupAllKey and
     * restoreAllKey are built on the all-key pair of calls.
     */
    public byte[] backupKeypairFromDevice(int keyIndex, int keyType, byte[] passwd) {
        if (!bOpened_) {
            return null;
        }
        return jnihost_.backupKeypairFromDevice(hdev_, keyIndex, keyType, passwd);
    }

    public byte[] backupAllKeyFromDevice(byte[] passwd) {
        if (!bOpened_) {
            return null;
        }
        return jnihost_.backupAllKeyFromDevice(hdev_, passwd);
    }

    public boolean restoreKeyPairToDevice(int keyIndex, byte[] backup, byte[] passwd) {
        if (!bOpened_) {
            return false;
        }
        return jnihost_.restoreKeyPairToDevice(hdev_, keyIndex, backup, passwd);
    }

    public boolean restoreAllKeyToDevice(byte[] backup, byte[] passwd) {
        if (!bOpened_) {
            return false;
        }
        return jnihost_.restoreAllKeyToDevice(hdev_, backup, passwd);
    }

    /**
     * Random bytes from the device. genRandom and both genSymmKey methods draw from here, so on a
     * closed device they get null.
     */
    public byte[] generateRandom(int bytes) {
        if (!bOpened_) {
            return null;
        }
        return jnihost_.generateRandom(hdev_, bytes);
    }


    /**
     * algorithmId is not used: a symmetric key here is simply bytelen random bytes, so one call
     * serves DESede, AES, SM4 and ZUC alike.
     */
    public  byte[] genSymmKey(int algorithmId, int bytelen) {
        return generateRandom(bytelen);
    }

    /**
     * Modular big-integer helpers computed by the device on byte-array operands. Like the other
     * device calls, they return null while the device is closed.
     */
    @Override
    public byte[] generateRangeRandom(byte[] range) {
        if (!bOpened_) {
            return null;
        }
        return jnihost_.generateRangeRandom(hdev_, range);
    }

    @Override
    public byte[] bigIntegerModAdd(byte[] left, byte[] right, byte[] mod) {
        if (!bOpened_) {
            return null;
        }
        return jnihost_.bigIntegerModAdd(hdev_, left, right, mod);
    }

    @Override
    public byte[] bigIntegerModSub(byte[] left, byte[] right, byte[] mod) {
        if (!bOpened_) {
            return null;
        }
        return jnihost_.bigIntegerModSub(hdev_, left, right, mod);
    }

    @Override
    public byte[] bigIntegerModMul(byte[] left, byte[] right, byte[] mod) {
        if (!bOpened_) {
            return null;
        }
        return jnihost_.bigIntegerModMul(hdev_, left, right, mod);
    }

    @Override
    public byte[] bigIntegerModExp(byte[] base, byte[] exp, byte[] mod) {
        if (!bOpened_) {
            return null;
        }
        return jnihost_.bigIntegerModExp(hdev_, base, exp, mod);
    }

    @Override
    public byte[] bigIntegerModInverse(byte[] left, byte[] mod) {
        if (!bOpened_) {
            return null;
        }
        return jnihost_.bigIntegerModInverse(hdev_, left, mod);
    }

    /**
     * SM9 object factories. The object built from an algorithm id alone receives no user private
     * key, and the methods below use it for verification, encryption and key wrapping. The
     * private-key variant serves signing, decryption, unwrapping and key exchange. A zero native
     * handle means failure and gives null.
     */
    public CommonJniAsymKey SM9CreateAsymObjectFromAlgorithm(int algorithmId) {
        if (!bOpened_) {
            return null;
        }
        long socket = jnihost_.sm9createAsymObjectFromAlgorithm(hdev_, algorithmId);
        if (socket == 0) {
            return null;
        }
        return new CommonJniAsymKey(jnihost_, socket);
    }


    public CommonJniAsymKey SM9CreateAsymObjectFromPriKey(int algorithmId, byte[] prvkey) {
        if (!bOpened_) {
            return null;
        }
        long socket = jnihost_.sm9createAsymObjectFromPriKey(hdev_, algorithmId, prvkey);
        if (socket == 0) {
            return null;
        }
        return new CommonJniAsymKey(jnihost_, socket);
    }

    /**
     * Derives a master public key from the master secret. genKeyPairSM9Master uses it to
     * cross-check a freshly generated master pair.
     */
    public byte[] SM9GetPublicKeyFromSecret(int algorithmId, byte[] msk) {
        if (!bOpened_) {
            return null;
        }
        return jnihost_.sm9GetPublicKeyFromSecret(hdev_, algorithmId, msk);
    }

    /**
     * Computes a user private key from a master secret and user_id. genKeyPairSM9 passes index 1
     * of the cached master pair as msk.
     */
    public byte[] SM9GenerateUserKey(int algorithmId, byte[] msk, byte[] user_id) {
        if (!bOpened_) {
            return null;
        }
        return jnihost_.sm9GenerateUserKey(hdev_, algorithmId, msk, user_id);
    }

    /**
     * Wraps a key held in a device slot. keyType is an algorithm id, which the callers below set
     * to RSA or SM2 based on the policy name.
     */
    public CommonJniAsymKey createAsymKeyFromKeyIndex(int keyType, int index) {
        if (!bOpened_) {
            return null;
        }
        long hAsymKey = jnihost_.createAsymObjectFromKeyIndex(hdev_, keyType, index);
        if (hAsymKey == 0) {
            return null;
        }
        return new CommonJniAsymKey(jnihost_, hAsymKey);
    }

    /**
     * Wraps caller-supplied key bytes. The policy methods convert RSA keys from PKCS#8 to PKCS#1
     * before calling these, and on the public side they pass SM2 keys through getDerPublickey.
     */
    public CommonJniAsymKey createAsymKeyFromPriKey(byte[] der) {
        if (!bOpened_) {
            return null;
        }
        long hAsymKey = jnihost_.createAsymObjectFromPriKey(hdev_, der);
        if (hAsymKey == 0) {
            return null;
        }
        return new CommonJniAsymKey(jnihost_, hAsymKey);
    }

    public CommonJniAsymKey createAsymKeyFromPubKey(byte[] der) {
        if (!bOpened_) {
            return null;
        }
        long hAsymKey = jnihost_.createAsymObjectFromPubKey(hdev_, der);
        if (hAsymKey == 0) {
            return null;
        }
        return new CommonJniAsymKey(jnihost_, hAsymKey);
    }

    /**
     * ED25519 keys use their own host entry points. Of the code here, only signDataED25519 and
     * verifySignedDataED25519 call them.
     */
    public CommonJniAsymKey createAsymObjectFromED25519PriKey(byte[] der) {
        if (!bOpened_) {
            return null;
        }
        long hAsymKey = jnihost_.createAsymObjectFromED25519PriKey(hdev_, der);
        if (hAsymKey == 0) {
            return null;
        }
        return new CommonJniAsymKey(jnihost_, hAsymKey);
    }

    public CommonJniAsymKey createAsymObjectFromED25519PubKey(byte[] der) {
        if (!bOpened_) {
            return null;
        }
        long hAsymKey = jnihost_.createAsymObjectFromED25519PubKey(hdev_, der);
        if (hAsymKey == 0) {
            return null;
        }
        return new CommonJniAsymKey(jnihost_, hAsymKey);
    }

    /**
     * Builds a symmetric object whose key stays in device slot index. The policy methods choose
     * this path on a hardware device when the key's id is not -1. iv is null for modes that
     * checkPolicyTypeIv does not flag.
     */
    public CommonJniSymKey createSymKeyFromKeyIndex(int keyType,
                                                    int paddingType, int encryptMode, int index, byte[] iv) {
        if (!bOpened_) {
            return null;
        }
        long hSymkey = jnihost_.createSymObjectFromKeyIndex(hdev_,
                keyType, paddingType, encryptMode, index, iv);
        if (hSymkey == 0) {
            return null;
        }
        return new CommonJniSymKey(jnihost_, hSymkey);
    }

    /**
     * Builds a symmetric object from raw key bytes, the path taken on the soft device or when the
     * key id is -1. The caller must destroy the returned object.
     */
    public CommonJniSymKey createSymKeyFromKey(int keyType,
                                               int paddingType, int encryptMode, byte[] key, byte[] iv) {
        if (!bOpened_) {
            return null;
        }
        long hSymkey = jnihost_.createSymObjectFromKey(hdev_,
                keyType, paddingType, encryptMode, key, iv);
        if (hSymkey == 0) {
            return null;
        }
        return new CommonJniSymKey(jnihost_, hSymkey);
    }

    /**
     * Split-signing primitives, each a single host call on hdev_. This class keeps no state
     * between them, so the order of the steps is up to the caller.
     */
    @Override
    public byte[] SemServerGenerateSM2Key(byte[] cid, byte[] R) {
        if (!bOpened_) {
            return null;
        }
        return jnihost_.SemServerGenerateSM2Key(hdev_, R, cid);
    }

    @Override
    public byte[] SemServerSM2SignFinal(byte[] R, byte[] S2, byte[] S3, byte[] SCid, byte[] SCidPriKey) {
        if (!bOpened_) {
            return null;
        }
        return jnihost_.SemServerSM2SignFinal(hdev_, R, S2, S3, SCid, SCidPriKey);
    }

    @Override
    public byte[] semV2ClientG1(byte[] A, byte[] B) {
        if (!bOpened_) {
            return null;
        }
        return jnihost_.SemV2ClientG1(hdev_, A, B);
    }

    @Override
    public byte[] semV2ServerG4(byte[] r, byte[] R, byte[] pid) {
        if (!bOpened_) {
            return null;
        }
        return jnihost_.SemV2ServerG4(hdev_, r, R, pid);
    }

    @Override
    public byte[] semV2Server2CalcDSS(byte[] R, byte[] s) {
        if (!bOpened_) {
            return null;
        }
        return jnihost_.SemV2Server2CalcDSS(hdev_, R, s);
    }

    @Override
    public byte[] semV2ClientG3(byte[] k, byte[] D) {
        if (!bOpened_) {
            return null;
        }
        return jnihost_.SemV2ClientG3(hdev_, k, D);
    }

    @Override
    public byte[] semV2Client2CalcDCS(byte[] S, byte[] R) {
        if (!bOpened_) {
            return null;
        }
        return jnihost_.SemV2Client2CalcDCS(hdev_, S, R);
    }

    @Override
    public byte[] semV2ClientG2() {
        if (!bOpened_) {
            return null;
        }
        return jnihost_.SemV2ClientG2(hdev_);
    }

    /**
     * SM2 point arithmetic carried out by the device on byte-encoded operands, returning null
     * while the device is closed.
     */
    @Override
    public byte[] SM2PointAdd(byte[] R, byte[] s) {
        if (!bOpened_) {
            return null;
        }
        return jnihost_.SM2PointAdd(hdev_, R, s);
    }

    @Override
    public byte[] SM2PointMul(byte[] R, byte[] s) {
        if (!bOpened_) {
            return null;
        }
        return jnihost_.SM2PointMul(hdev_, R, s);
    }

    @Override
    public byte[] SM2PointSub(byte[] R, byte[] s) {
        if (!bOpened_) {
            return null;
        }
        return jnihost_.SM2PointSub(hdev_, R, s);
    }

    /**
     * Private-key operations that hand the key bytes to the device instead of loading a slot.
     * signHashedData and the plain one-shot decrypt use them on hardware when a key has both a
     * positive id and non-empty bytes, which is the shape genKeyPair builds for slot-bound cipher
     * pairs.
     */
    private byte[] cipherPrivateKeySignHash(int hashType, byte[] der, byte[] hash) {
        if (!bOpened_) {
            return null;
        }
        return jnihost_.cipherPrivateKeySignHash(hdev_, hashType, der, hash);
    }

    private byte[] cipherPrivateKeyDecrypt(byte[] der, byte[] data) {
        if (!bOpened_) {
            return null;
        }
        return jnihost_.cipherPrivateKeyDecrypt(hdev_, der, data);
    }

    /**
     * pk and id are extra inputs taken from an SM3Param, which hash supplies only for policies in
     * AlgConstant.sm2HashAlgs. Otherwise both arrive as null.
     */
    public CommonJniHash createHash(int hashType, byte[] pk, byte[] id) {
        if (!bOpened_) {
            return null;
        }
        long hHash = jnihost_.createHashObject(hdev_, hashType, pk, id);
        if (hHash == 0) {
            return null;
        }
        return new CommonJniHash(jnihost_, hHash);
    }

    /**
     * Wraps a native HMAC object created with the given key. Both mac methods destroy it after
     * use.
     */
    public CommonJniHmac createHmac(int hmacType, byte[] key) {
        if (!bOpened_) {
            return null;
        }
        long hHmac = jnihost_.createHmacObject(hdev_, hmacType, key);
        if (hHmac == 0) {
            return null;
        }
        return new CommonJniHmac(jnihost_, hHmac);
    }

    /**
     * True for the GCM and CCM identifiers of SM4 and AES. For these ids the encrypt methods
     * append a tag after the ciphertext, and the matching decrypt methods split it back off the
     * end.
     */
    public boolean checkSymAlgIsAEAD(int algType) {
        return algType == SGD_SM4_GCM || algType == SGD_SM4_CCM
                || algType == SGD_AES_GCM || algType == SGD_AES_CCM;
    }

    /**
     * Whole-device backup is refused up front for the soft device. On hardware, a null from the
     * host, including the null a closed device gives, becomes an exception.
     */
    @Override
    public byte[] backupAllKey(byte[] passwd) throws PkiException {
        if (deviceType == SCF_DEVICE_SOFT) {
            throw new PkiException("11002020", "备份设备内所有密钥失败 模块不支持此种操作");
        }
        byte[] ret =  backupAllKeyFromDevice(passwd);
        if (ret == null) {
            throw new PkiException("11003020", "备份设备内所有密钥失败");
        }
        return ret;
    }

    /**
     * Refused for the soft device just like backupAllKey, but a failed restore comes back as false
     * rather than as an exception.
     */
    @Override
    public boolean restoreAllKey(byte[] backup, byte[] passwd) throws PkiException {
        if (deviceType == SCF_DEVICE_SOFT) {
            throw new PkiException("11002021", "恢复设备内所有密钥失败 模块不支持此种操作");
        }
        return restoreAllKeyToDevice(backup, passwd);
    }

    /**
     * Treats the first four bytes as a status int and strips them when the status is 0. A 6-byte
     * reply with status 0 yields its last 2 bytes, and a nonzero status yields null. A reply
     * shorter than four bytes also yields null, and a null reply throws NullPointerException.
     */
    public static byte [] checkStatusAndGetRet(byte [] ret) {
        byte [] result = null;
        if (ret.length >= 4) {
            int status = ByteArrayUtil.getFirstIntFromByteArray(ret, 0);
            if (status != 0) {
                return null;
            }
            result = new byte[ret.length-4];
            System.arraycopy(ret, 4, result, 0, ret.length-4);
        }
        return result;
    }

    /**
     * Plain substring test on the policy name: any name containing CBC, EEA3, CCM, GCM, CFB, OFB
     * or CTR requires an IVParam in the policy. An ECB-only name returns false, so iv stays null
     * for it.
     */
    public boolean checkPolicyTypeIv(String policyType) {
        boolean ret = false;
        if (policyType.contains("CBC") ||
                policyType.contains("EEA3") ||
                policyType.contains("CCM") ||
                policyType.contains("GCM") ||
                policyType.contains("CFB") ||
                policyType.contains("OFB") ||
                policyType.contains("CTR")) {
            ret = true;
        }
        return ret;
    }

    /**
     * Produces an SM9 user pair. The master pair comes from the shared cache, created on first
     * use. The user private key is computed from the master private key at index 1 together with
     * userId. The public half is userId itself, since SM9 identifies a user by that id.
     * genKeyPairSM9Master has already rejected any name outside the three SM9 schemes, so the
     * final else here only ever sees SM9_Encrypt.
     */
    @Override
    public BjcaKeyPair genKeyPairSM9(AlgPolicy algPolicy, byte[] userId) throws PkiException {
        byte [][] sm9MasterKey = this.genKeyPairSM9Master(algPolicy);
        BjcaKeyPair keyPair = null;
        String policyType = algPolicy.getPolicyType();
        int algorithmId = AlgConstant.convertAlgNameToJniId(policyType);
        byte[] masterPriKey = sm9MasterKey[1];
        byte[] userPriKey = this.SM9GenerateUserKey(algorithmId, masterPriKey, userId);
        if (userPriKey == null) {
            throw new PkiException("11002002", "产生非对称密钥对失败 " + policyType + "SGD_SM9 userPriKey error");
        }

        BjcaKey publicKey = null;
        BjcaKey privateKey = null;
        // The public and private key type strings fixed here are the ones the SM9 sign, decrypt,
        // wrap and exchange methods later insist on.
        if (policyType.equals("SM9_Sign")) {
            publicKey = new BjcaKey("SM9_Sign_Public", userId);
            privateKey = new BjcaKey("SM9_Sign_Private", userPriKey);
        } else if (policyType.equals("SM9_Exchange")) {
            publicKey = new BjcaKey("SM9_Exchange_Public", userId);
            privateKey = new BjcaKey("SM9_Exchange_Private", userPriKey);
        } else {
            publicKey = new BjcaKey("SM9_Encrypt_Public", userId);
            privateKey = new BjcaKey("SM9_Encrypt_Private", userPriKey);
        }
        keyPair = new BjcaKeyPair(publicKey, privateKey);
        return keyPair;
    }

    /**
     * Returns the cached master pair for the policy's SM9 scheme, creating it on first use.
     * Creation generates a pair, reads both halves, and recomputes the public key from the private
     * one; the pair is stored in the static field only if the two public keys match byte for byte.
     * Later calls from any instance return that same array object, so callers must not modify its
     * contents.
     */
    public byte[][] genKeyPairSM9Master(AlgPolicy algPolicy) throws PkiException {
        String policyType = algPolicy.getPolicyType();
        byte [][] ret = null;
        byte [][] sm9MasterKey = null;
        // Only the three SM9 scheme names get past this check; any other name throws before a
        // cache field is read.
        if (!(policyType.equals("SM9_Sign") ||
                policyType.equals("SM9_Exchange") ||
                policyType.equals("SM9_Encrypt"))) {
            throw new PkiException("11004002", "产生非对称密钥对失败 模块不支持此种操作 " + policyType);
        }
        if (policyType.equals("SM9_Sign")) {
            sm9MasterKey = masterSignKeySM9;
        } else if (policyType.equals("SM9_Exchange")){
            sm9MasterKey = masterExchangeKeySM9;
        } else {
            sm9MasterKey = masterEncryptKeySM9;
        }

        // null means this JVM has no master for the scheme yet, so one is generated, checked and
        // cached below.
        if (sm9MasterKey == null) {
            int algorithmId = AlgConstant.convertAlgNameToJniId(policyType);
            CommonJniAsymKey masterKey = this.genKeyPair(algorithmId, 0);
            if (masterKey == null) {
                throw new PkiException("11002002", "产生非对称密钥对失败 " + policyType + "SGD_SM9 masterKey error" );
            }
            byte[] masterPriKey = masterKey.getPrivateKey();
            if (masterPriKey == null ) {
                throw new PkiException("11002002", "产生非对称密钥对失败 " + policyType + "SGD_SM9 masterPriKey error");
            }
            byte[] masterPublicKey = masterKey.getPublicKey();
            if (masterPublicKey == null ) {
                throw new PkiException("11002002", "产生非对称密钥对失败 " + policyType + "SGD_SM9 masterPubKey error");
            }

            byte[] masterPubKeyFromMasterKey = this.SM9GetPublicKeyFromSecret(algorithmId, masterPriKey);
            // Consistency check: the key derived from the secret must equal the public key
            // returned with the pair, and a null derivation also fails here.
            if(!((masterPubKeyFromMasterKey != null) && Arrays.equals(masterPublicKey, masterPubKeyFromMasterKey))) {
                throw new PkiException("11002002", "产生非对称密钥对失败 " + policyType + "SGD_SM9 SM9GetPublicKeyFromSecret error" );
            }

            // This layout, public at index 0 and private at index 1, is relied on by every SM9
            // method in this class.
            sm9MasterKey = new byte[2][];
            sm9MasterKey[0] = masterPublicKey;
            sm9MasterKey[1] = masterPriKey;

            if (policyType.equals("SM9_Sign")) {
                masterSignKeySM9 = sm9MasterKey;
            } else if (policyType.equals("SM9_Exchange")){
                masterExchangeKeySM9 = sm9MasterKey;
            } else {
                masterEncryptKeySM9 = sm9MasterKey;
            }
            // The native object is no longer needed once its key bytes are held in the cached
            // array.
            masterKey.destroy();
            ret = sm9MasterKey;
        } else {
            ret = sm9MasterKey;
        }
        return ret;
    }

    /**
     * Policy-level random: the same as generateRandom, except that a null result, including from a
     * closed device, becomes an exception that names the requested length.
     */
    @Override
    public byte[] genRandom(int length) throws PkiException {
        byte[] ret = null;
        ret = this.generateRandom(length);
        if (ret == null) {
            throw new PkiException("11003003", "产生随机数失败 length =" + length);
        }
        return ret;
    }

    /**
     * Accepts only DESede, AES, SM4 and ZUC. length is in bits and is divided by 8 with integer
     * division, so 128 gives 16 bytes and 130 also gives 16. The soft device returns random bytes.
     * A hardware device needs a GenKeyParam: with isInCard set, the key is created in a slot and
     * the returned key holds only the index; otherwise random bytes are returned, just as on the
     * soft path.
     */
    @Override
    public BjcaKey genSymmKey(AlgPolicy algPolicy, int length) throws PkiException {
        String policyType = algPolicy.getPolicyType();
        BjcaKey key = null;
        if (!(policyType.equals("DESede") ||
                policyType.equals("AES") ||
                policyType.equals("SM4") ||
                policyType.equals("ZUC"))) {
            throw new PkiException("11004001", "产生对称密钥操作失败 模块不支持此种操作 " + policyType);
        }
        int algorithmId = AlgConstant.convertAlgNameToJniId(policyType);
        int bytelen = length / 8;
        byte[] bytes = null;
        if (deviceType == SCF_DEVICE_SOFT) {//软加密
            bytes = this.genSymmKey(algorithmId, bytelen);
            if (bytes == null) {
                throw new PkiException("11002001", "产生对称密钥操作失败 " +  policyType + " " + length);
            }
            key = new BjcaKey(policyType, bytes);
            return key;
        } else {//硬加密
            // The cast assumes the policy parameter is a GenKeyParam; any other type throws
            // ClassCastException here.
            if (algPolicy.getParam() == null) {
                throw new PkiException("11003099", "缺少操作参数错误 GenKeyParam is null");
            }
            GenKeyParam genKeyParam = (GenKeyParam)algPolicy.getParam();
            int keyIndex = genKeyParam.getKeyIndex();
            if (genKeyParam.isInCard()) {//生成设备内密钥
                boolean ret = this.generateSymKeyInDevice(keyIndex, bytelen);
                if (!ret) {
                    throw new PkiException("11003001", "产生对称密钥操作失败 " +  ret);
                }
                key = new BjcaKey(policyType, keyIndex);
                return key;
            }
            //生成设备外密钥
            bytes = this.genSymmKey(algorithmId, bytelen);
            if (bytes == null) {
                throw new PkiException("11003001", "产生对称密钥操作失败 ");
            }
            key = new BjcaKey(policyType, bytes);
            return key;
        }
    }

    /**
     * Generates an RSA, SM2 or ED25519 pair along one of four paths. The soft device, and hardware
     * without a usable slot, return both halves as bytes. With isInCard the pair is created in a
     * slot, only the exported public key leaves the device, and the private key is represented by
     * its index. A positive index on two of the hardware types creates a cipher pair whose private
     * bytes stay in their native form and are stored together with the index.
     */
    @Override
    public BjcaKeyPair genKeyPair(AlgPolicy algPolicy, int length) throws PkiException {
        BjcaKeyPair keyPair = null;
        String policyType = algPolicy.getPolicyType();
        if (!(policyType.equals("RSA") ||
        policyType.equals("SM2") ||
            policyType.equals("ED25519"))) {
            throw new PkiException("11004002", "产生非对称密钥对失败 模块不支持此种操作 " + policyType);
        }
        int algorithmId = AlgConstant.convertAlgNameToJniId(policyType);
        if (deviceType == SCF_DEVICE_SOFT) {//软加密
            // Both halves are read before the native object is destroyed. Any conversion then
            // works on plain byte arrays.
            CommonJniAsymKey asymKey = this.genKeyPair(algorithmId, length);
            if (asymKey == null) {
                throw new PkiException("11002002", "产生非对称密钥对失败 " + policyType + " " + length);
            }
            byte[] pubBytes = asymKey.getPublicKey();
            byte[] priBytes = asymKey.getPrivateKey();
            asymKey.destroy();
            BjcaKey pubKey = null;
            BjcaKey priKey = null;
            if (policyType.equals("RSA")) {
                //rsa origin key type is PKCS1, need convert to PKCS8
                pubBytes = KeyPairUtil.convertRsaP1PubKeyToP8(pubBytes);
                priBytes = KeyPairUtil.convertRsaP1PriKeyToP8(priBytes);
                pubKey = new BjcaKey("RSA_Public", pubBytes);
                priKey = new BjcaKey("RSA_Private", priBytes);
            } else if (policyType.equals("SM2")) {
                pubKey = new BjcaKey("SM2_Public", pubBytes);
                priKey = new BjcaKey("SM2_Private", priBytes);
            } else {
                pubKey = new BjcaKey("ED25519_Public", pubBytes);
                priKey = new BjcaKey("ED25519_Private", priBytes);
            }
            keyPair = new BjcaKeyPair(pubKey, priKey);
            return keyPair;
        } else {
            // Hardware devices require a GenKeyParam to choose between an in-slot key and an
            // out-of-slot key.
            if (algPolicy.getParam() == null) {
                throw new PkiException("11003002", "产生非对称密钥对失败 缺少操作参数错误 GenKeyParam is null" );
            }
            GenKeyParam param = (GenKeyParam)algPolicy.getParam();
            int keyIndex = param.getKeyIndex();
            if (param.isInCard()) {
                // The pair is created in slot keyIndex, and the returned private BjcaKey carries
                // only that index, so later signing and decryption must go through the slot.
                boolean ret = this.generateKeyPairInDevice(keyIndex,
                        algorithmId, length);
                if (!ret ) {
                    throw new PkiException("11003002", "产生非对称密钥对失败 "
                            + policyType );
                }
                byte[] pubBytes = this.exportPubicKeyFromDevice(keyIndex, SCF_KEY_TYPE_SIGN, length);
                BjcaKey pubKey,priKey;
                if (policyType.equals("RSA")) {
                    //rsa origin key type is PKCS1, need convert to PKCS8
                    pubBytes = KeyPairUtil.convertRsaP1PubKeyToP8(pubBytes);
                    pubKey = new BjcaKey("RSA_Public", pubBytes);
                    priKey = new BjcaKey("RSA_Private", keyIndex);
                } else  {
                    pubKey = new BjcaKey("SM2_Public", pubBytes);
                    priKey = new BjcaKey("SM2_Private", keyIndex);
                }
                keyPair = new BjcaKeyPair(pubKey, priKey);
                return keyPair;
            } else {
//						生成设备外密钥
                if (keyIndex > 0 && (deviceType == SCF_DEVICE_SANSEC ||
                deviceType == SCF_DEVICE_BJCA)) {
                    CommonJniAsymKey asymKey = this.genCipherKeyPair(keyIndex, algorithmId, length);
                    if (asymKey == null) {
                        throw new PkiException("11003002", "产生非对称密钥对失败 "
                                + keyIndex + " " + policyType + " " + length);
                    }
                    byte[] pubBytes = asymKey.getPublicKey();
                    byte[] priBytes = asymKey.getPrivateKey();
                    asymKey.destroy();
                    BjcaKey pubKey,priKey;
                    if (policyType.equals("RSA")) {
                        //rsa origin key type is PKCS1, need convert to PKCS8
                        pubBytes = KeyPairUtil.convertRsaP1PubKeyToP8(pubBytes);
                        pubKey = new BjcaKey("RSA_Public", pubBytes);
                        // Storing both the bytes and the index is what later makes signHashedData
                        // and the one-shot decrypt take the cipherPrivateKey path, provided
                        // getKeyID and getKey return them.
                        priKey = new BjcaKey("RSA_Private", priBytes, keyIndex);
                    } else {
                        pubKey = new BjcaKey("SM2_Public", pubBytes);
                        priKey = new BjcaKey("SM2_Private", priBytes, keyIndex);
                    }
                    keyPair = new BjcaKeyPair(pubKey, priKey);
                    return keyPair;
                } else {
                    // Same as the soft path: both halves leave the device as bytes, and RSA keys
                    // are converted.
                    CommonJniAsymKey asymKey = this.genKeyPair(algorithmId, length);
                    if (asymKey == null) {
                        throw new PkiException("11003002", "产生非对称密钥对失败 " + policyType + " " + length);
                    }
                    byte[] pubBytes = asymKey.getPublicKey();
                    byte[] priBytes = asymKey.getPrivateKey();
                    asymKey.destroy();
                    BjcaKey pubKey = null;
                    BjcaKey priKey = null;
                    if (policyType.equals("RSA")) {
                        //rsa origin key type is PKCS1, need convert to PKCS8
                        pubBytes = KeyPairUtil.convertRsaP1PubKeyToP8(pubBytes);
                        priBytes = KeyPairUtil.convertRsaP1PriKeyToP8(priBytes);
                        pubKey = new BjcaKey("RSA_Public", pubBytes);
                        priKey = new BjcaKey("RSA_Private", priBytes);
                    } else {
                        pubKey = new BjcaKey("SM2_Public", pubBytes);
                        priKey = new BjcaKey("SM2_Private", priBytes);
                    }
                    keyPair = new BjcaKeyPair(pubKey, priKey);
                    return keyPair;
                }
            }
        }
    }

    /**
     * Streaming symmetric encryption. The IV comes from an IVParam when the mode needs one. The
     * symmetric object is built either from key bytes (soft device or key id -1) or from a device
     * slot. Then there is one update per chunk read, followed by a final block. Each update's
     * output is written immediately, so memory use stays at one chunk. The read loop stops on -1
     * and also on a 0-byte read.
     */
    @Override
    public boolean encrypt(AlgPolicy algPolicy, BjcaKey key,
                           InputStream in, OutputStream out, int bufferSize) throws PkiException {
        String policyType = algPolicy.getPolicyType();
        if (!AlgConstant.checkSymmEncDecAlg(policyType)) {
            throw new PkiException("11004004", "加密操作失败 不支持的算法类型 " + policyType);
        }
        int algorithmId = AlgConstant.convertAlgNameToJniId(policyType);
        byte [] keyBytes = key.getKey();
        int keyIndex = key.getKeyID();
        byte [] iv = null;
        if (this.checkPolicyTypeIv(policyType)) {
            if (algPolicy.getParam() == null) {
                throw new PkiException("11004004", "加密操作失败 缺少操作参数错误 policyType =" + policyType + " ivParam is null");
            }
            // The cast assumes the policy parameter is an IVParam whenever the mode needs an IV;
            // any other type throws ClassCastException.
            IVParam ivParam = (IVParam) algPolicy.getParam();
            iv = ivParam.getIv();
        }
        CommonJniSymKey symKeyFromKeyIndex = null;
        // Padding is derived from the policy name, so the same key can be used with different
        // padding by changing only the name.
        int paddingType =  AlgConstant.convertAlgNameToJniPaddingId(policyType);
        // Key source rule used throughout this class: the condition reduces to "soft device or key
        // id -1", which requires raw key bytes. Otherwise the key id selects a device slot.
        if (deviceType == SCF_DEVICE_SOFT
                || (deviceType != SCF_DEVICE_SOFT && keyIndex == -1)) {
            if (keyBytes == null) {
                throw new PkiException("11004004", "加密操作失败 缺少操作参数错误 encryptKey is null");
            }
            symKeyFromKeyIndex = this.createSymKeyFromKey(algorithmId, paddingType, SCF_SYMM_ENCRYPT,keyBytes, iv);
        } else {
            symKeyFromKeyIndex = this.createSymKeyFromKeyIndex(algorithmId, paddingType, SCF_SYMM_ENCRYPT,keyIndex, iv);
        }
        if (symKeyFromKeyIndex == null) {
            throw new PkiException("11004004", "加密操作失败 创建加密对象失败 createSymKeyFromKey is null");
        }
        try {
            // A bufferSize of 0 makes read return 0 at once, so the loop ends and only the final
            // block is written. A negative size throws NegativeArraySizeException, which is
            // reported as a PkiException.
            byte[] chunk = new byte[bufferSize];
            int readBytes;
            while ((readBytes = in.read(chunk)) > 0) {
                byte[] encryptBytes = symKeyFromKeyIndex.symEncryptUpdate(chunk, 0, readBytes);
                out.write(encryptBytes, 0, encryptBytes.length);
            }
            // The final block must follow the last update and be written even for empty input,
            // because block modes emit held-back data and padding there.
            byte[] encryptBytes = symKeyFromKeyIndex.symEncryptFinal();
            out.write(encryptBytes, 0, encryptBytes.length);
            symKeyFromKeyIndex.destroy();
        } catch (Exception e) {
            throw new PkiException("11004004", "加密操作失败 ", e);
        }
        return true;
    }

    /**
     * Mirror of the streaming encrypt, with the same key-source rule, IV rule and chunk loop, but
     * passing SCF_SYMM_DECRYPT when the symmetric object is built.
     */
    @Override
    public boolean decrypt(AlgPolicy algPolicy, BjcaKey key,
                           InputStream in, OutputStream out, int bufferSize) throws PkiException {
        String policyType = algPolicy.getPolicyType();
        if (!AlgConstant.checkSymmEncDecAlg(policyType)) {
            throw new PkiException("11004005", "解密操作失败 不支持的算法类型 " + policyType);
        }
        int algorithmId = AlgConstant.convertAlgNameToJniId(policyType);
        byte [] keyBytes = key.getKey();
        int keyIndex = key.getKeyID();
        byte [] iv = null;
        if (this.checkPolicyTypeIv(policyType)) {
            if (algPolicy.getParam() == null) {
                throw new PkiException("11004005", "解密操作失败 缺少操作参数错误 policyType =" + policyType + " ivParam is null");
            }
            IVParam ivParam = (IVParam) algPolicy.getParam();
            iv = ivParam.getIv();
        }
        CommonJniSymKey symKeyFromKeyIndex = null;
        int paddingType =  AlgConstant.convertAlgNameToJniPaddingId(policyType);
        if (deviceType == SCF_DEVICE_SOFT
                || (deviceType != SCF_DEVICE_SOFT && keyIndex == -1)) {
            if (keyBytes == null) {
                throw new PkiException("11004005", "解密操作失败 decryptKey is null");
            }
            symKeyFromKeyIndex = createSymKeyFromKey(algorithmId, paddingType, SCF_SYMM_DECRYPT,keyBytes, iv);
        } else {
            symKeyFromKeyIndex = this.createSymKeyFromKeyIndex(algorithmId, paddingType,SCF_SYMM_DECRYPT, keyIndex, iv);
        }
        if (symKeyFromKeyIndex == null) {
            throw new PkiException("11004005", "解密操作失败 创建加密对象失败 symKeyFromKeyIndex is null");
        }
        try {
            byte[] chunk = new byte[bufferSize];
            int readBytes;
            while ((readBytes = in.read(chunk)) > 0) {
                byte[] encryptBytes = symKeyFromKeyIndex.symDecryptUpdate(chunk, 0, readBytes);
                out.write(encryptBytes, 0, encryptBytes.length);
            }
            byte[] encryptBytes = symKeyFromKeyIndex.symDecryptFinal();
            out.write(encryptBytes, 0, encryptBytes.length);
            symKeyFromKeyIndex.destroy();
        } catch (Exception e) {
            throw new PkiException("11004005", "解密操作失败 ", e);
        }
        return true;
    }

    /**
     * Streaming encryption that also handles AEAD. For GCM and CCM ids, ivLen, aad and aadLen are
     * set after the object is created and before any data is processed. Ciphertext pieces are
     * collected in a list and written only after the final block and, for AEAD, the tag have been
     * obtained, so a missing tag leaves the output untouched. As a result, memory grows with the
     * size of the input.
     */
    @Override
    public boolean encrypt(AlgPolicy algPolicy, BjcaKey key,
                           InputStream in, OutputStream out, int bufferSize,
                           int ivLen, byte[] aad, int aadLen) throws PkiException {
        String policyType = algPolicy.getPolicyType();
        if (!AlgConstant.checkSymmEncDecAlg(policyType)) {
            throw new PkiException("11004004", "加密操作失败 不支持的算法类型 " + policyType);
        }
        int algorithmId = AlgConstant.convertAlgNameToJniId(policyType);
        byte [] keyBytes = key.getKey();
        int keyIndex = key.getKeyID();
        byte [] iv = null;
        byte []  aadTagBytes = null;
        if (this.checkPolicyTypeIv(policyType)) {
            if (algPolicy.getParam() == null) {
                throw new PkiException("11004004", "加密操作失败 缺少操作参数错误 policyType =" + policyType + " ivParam is null");
            }
            IVParam ivParam = (IVParam) algPolicy.getParam();
            iv = ivParam.getIv();
        }
        CommonJniSymKey symKeyFromKeyIndex = null;
        int paddingType =  AlgConstant.convertAlgNameToJniPaddingId(policyType);
        if (deviceType == SCF_DEVICE_SOFT
                || (deviceType != SCF_DEVICE_SOFT && keyIndex == -1)) {
            if (keyBytes == null) {
                throw new PkiException("11004004", "加密操作失败 缺少操作参数错误 encryptKey is null");
            }
            symKeyFromKeyIndex = this.createSymKeyFromKey(algorithmId, paddingType, SCF_SYMM_ENCRYPT,keyBytes, iv);
        } else {
            symKeyFromKeyIndex = this.createSymKeyFromKeyIndex(algorithmId, paddingType, SCF_SYMM_ENCRYPT,keyIndex, iv);
        }
        if (symKeyFromKeyIndex == null) {
            throw new PkiException("11004004", "加密操作失败 创建加密对象失败 createSymKeyFromKey is null");
        }
        // This must run before the first symEncryptUpdate. For non-AEAD ids, ivLen, aad and aadLen
        // are never passed to the host.
        if (checkSymAlgIsAEAD(algorithmId)) {
            boolean bt = symKeyFromKeyIndex.symSetEncryptAEADParameters(ivLen, aad, aadLen);
            if (bt == false) {
                throw new PkiException("11004004", "加密操作失败 policyType ="
                        + policyType + ", keyId= " + keyIndex + ", symSetEncryptAEADParameters error");
            }
        }
        try {
            byte[] chunk = new byte[bufferSize];
            int readBytes;
            List<byte[]> targets = new ArrayList<byte[]>();
            while ((readBytes = in.read(chunk)) > 0) {
                byte[] encryptBytes = symKeyFromKeyIndex.symEncryptUpdate(chunk, 0, readBytes);
                targets.add(encryptBytes);
            }
            // The output of the final block joins the list after all update outputs, keeping the
            // ciphertext in order.
            byte[] encryptBytes = symKeyFromKeyIndex.symEncryptFinal();
            targets.add(encryptBytes);
            // AEAD模式需要单独取出tag，追加在密文之后
            if (checkSymAlgIsAEAD(algorithmId)) {
                aadTagBytes = symKeyFromKeyIndex.symGetAEADTag();
                if (aadTagBytes == null) {
                    throw new PkiException("11004004", "加密操作失败 policyType ="
                            + policyType + ", keyId= " + keyIndex + ", symGetAEADTag is null");
                }
            }

            // Null pieces returned by update or final are skipped rather than written.
            for (byte[] target: targets) {
                if (target != null) {
                    out.write(target, 0, target.length);
                }
            }
            // Writing the tag as the very last bytes is the layout the streaming AEAD decrypt
            // relies on when it cuts the tag from the end.
            if (checkSymAlgIsAEAD(algorithmId) && aadTagBytes != null) {
                out.write(aadTagBytes, 0, aadTagBytes.length);
            }
            targets.clear();
            symKeyFromKeyIndex.destroy();
        } catch (Exception e) {
            throw new PkiException("11004004", "加密操作失败 ", e);
        }
        return true;
    }

    /**
     * Streaming decryption that also handles AEAD. It reads the whole input into memory first,
     * because the tag sits at the end and must be handed to the object before decryption starts.
     * Here aadLen is used as the length of that trailing tag. Non-AEAD ids skip the tag step and
     * decrypt the stored pieces in order.
     */
    @Override
    public boolean decrypt(AlgPolicy algPolicy, BjcaKey key,
                           InputStream in, OutputStream out, int bufferSize,
                           int ivLen, byte[] aad, int aadLen) throws PkiException {
        String policyType = algPolicy.getPolicyType();
        if (!AlgConstant.checkSymmEncDecAlg(policyType)) {
            throw new PkiException("11004005", "解密操作失败 不支持的算法类型 " + policyType);
        }
        int algorithmId = AlgConstant.convertAlgNameToJniId(policyType);
        byte [] keyBytes = key.getKey();
        int keyIndex = key.getKeyID();
        byte [] iv = null;
        byte []  aadTagBytes = null;

        if (this.checkPolicyTypeIv(policyType)) {
            if (algPolicy.getParam() == null) {
                throw new PkiException("11004005", "解密操作失败 缺少操作参数错误 policyType =" + policyType + " ivParam is null");
            }
            IVParam ivParam = (IVParam) algPolicy.getParam();
            iv = ivParam.getIv();
        }
        CommonJniSymKey symKeyFromKeyIndex = null;
        int paddingType =  AlgConstant.convertAlgNameToJniPaddingId(policyType);
        if (deviceType == SCF_DEVICE_SOFT
                || (deviceType != SCF_DEVICE_SOFT && keyIndex == -1)) {
            if (keyBytes == null) {
                throw new PkiException("11004005", "解密操作失败 decryptKey is null");
            }
            symKeyFromKeyIndex = createSymKeyFromKey(algorithmId, paddingType, SCF_SYMM_DECRYPT,keyBytes, iv);
        } else {
            symKeyFromKeyIndex = this.createSymKeyFromKeyIndex(algorithmId, paddingType,SCF_SYMM_DECRYPT, keyIndex, iv);
        }
        if (symKeyFromKeyIndex == null) {
            throw new PkiException("11004005", "解密操作失败 创建加密对象失败 symKeyFromKeyIndex is null");
        }
        byte[] chunk = new byte[bufferSize];
        List<byte[]> targets = new ArrayList<byte[]>();
        int readBytes;
        try {
            while ((readBytes = in.read(chunk)) > 0) {
                // Each read is copied because chunk is reused by the next read; storing chunk
                // directly would leave every list entry pointing at the same buffer.
                byte[] bytes = new byte[readBytes];
                System.arraycopy(chunk, 0, bytes, 0, readBytes);
                targets.add(bytes);
            }
        } catch (Exception e) {
            throw new PkiException("11004005", "解密操作失败 ", e);
        }
        // AEAD模式的tag位于数据末尾，可能跨越最后两个分块
        if (checkSymAlgIsAEAD(algorithmId)) {
            aadTagBytes = new byte[aadLen];
            try {
                // Empty input, or a single piece shorter than the tag, makes targets.get throw
                // IndexOutOfBoundsException, which is reported as a PkiException.
                byte[] TargetByte = targets.get(targets.size() - 1);
                if (TargetByte.length > aadLen) {
                    byte[][] bytes = ByteArrayUtil.splitBytes(TargetByte, aadLen);
                    System.arraycopy(bytes[1], 0, aadTagBytes, 0, aadLen);
                    targets.set(targets.size() - 1, bytes[0]);
                } else if (TargetByte.length == aadLen) {
                    System.arraycopy(TargetByte, 0, aadTagBytes, 0, aadLen);
                    targets.remove(targets.size() - 1);
                } else {
                    // The code relies on splitBytes returning the leading part in [0] and the
                    // trailing part of the requested length in [1].
                    byte[][] bytes = ByteArrayUtil.splitBytes(targets.get(targets.size() - 2), aadLen - TargetByte.length);
                    byte[] mergeBytes = ByteArrayUtil.mergeBytes(bytes[1], TargetByte);
                    System.arraycopy(mergeBytes, 0, aadTagBytes, 0, aadLen);
                    targets.set(targets.size() - 2, bytes[0]);
                    targets.remove(targets.size() - 1);
                }
            } catch (Exception e) {
                throw new PkiException("11004005", "解密操作失败 ", e);
            }

            // The tag must be given to the object before the first symDecryptUpdate.
            boolean bt = symKeyFromKeyIndex.symSetDecryptAEADParameters(ivLen, aad, aadTagBytes);
            if (bt == false) {
                throw new PkiException("11004005", "解密操作失败 policyType ="
                        + policyType + ", keyId= " + keyIndex + ", symSetDecryptAEADParameters error");
            }

        }
        try {
            for (int i = 0; i < targets.size(); i++){
                byte[] bytes = targets.get(i);
                if (bytes  != null){
                    byte[] encryptBytes = symKeyFromKeyIndex.symDecryptUpdate(bytes, 0, bytes.length);
                    out.write(encryptBytes, 0, encryptBytes.length);
                }
            }
            byte[] encryptBytes = symKeyFromKeyIndex.symDecryptFinal();
            out.write(encryptBytes, 0, encryptBytes.length);
            symKeyFromKeyIndex.destroy();
        } catch (Exception e) {
            throw new PkiException("11004005", "解密操作失败 ", e);
        }
        return true;
    }

    /**
     * One-shot encryption for both symmetric and asymmetric policies. RSA/ECB/PKCS1PADDING and SM2
     * use a public-key object, built from bytes on the key-bytes route (RSA converted to PKCS#1,
     * SM2 passed through getDerPublickey) or from a device slot otherwise. Every other accepted
     * name uses a symmetric object. A null result from any path becomes an exception naming the
     * policy and the key id.
     */
    @Override
    public byte[] encrypt(AlgPolicy algPolicy, BjcaKey key, byte[] data) throws PkiException {
        String policyType = algPolicy.getPolicyType();
        if (!(AlgConstant.checkSymmEncDecAlg(policyType) || AlgConstant.checkAsymEncDecAlg(policyType))) {
            throw new PkiException("11004004", "加密操作失败 不支持的算法类型 " + policyType);
        }
        int algorithmId = AlgConstant.convertAlgNameToJniId(policyType);
        byte [] keyBytes = key.getKey();
        int keyIndex = key.getKeyID();
        byte [] iv = null;
        if (this.checkPolicyTypeIv(policyType)) {
            if (algPolicy.getParam() == null) {
                throw new PkiException("11004004", "加密操作失败 缺少操作参数错误 policyType =" + policyType + " ivParam is null");
            }
            IVParam ivParam = (IVParam) algPolicy.getParam();
            iv = ivParam.getIv();
        }
        byte [] retByte = null;
        if (deviceType == SCF_DEVICE_SOFT
                || (deviceType != SCF_DEVICE_SOFT && keyIndex == -1)) {
            if (keyBytes == null) {
                throw new PkiException("11004004", "加密操作失败 缺少操作参数错误 encryptKey is null");
            }
//             RSA SM2采用非对称算法
            if (policyType.equals("RSA/ECB/PKCS1PADDING") || policyType.equals("SM2")) {
                if (policyType.equals("RSA/ECB/PKCS1PADDING")) {
                    keyBytes = KeyPairUtil.convertRsaP8PubKeyToP1(keyBytes);
                } else {
                    keyBytes = KeyPairUtil.getDerPublickey(keyBytes);
                }
                CommonJniAsymKey asymKeyFromPubKey = this.createAsymKeyFromPubKey(keyBytes);
                retByte = asymKeyFromPubKey.publicKeyEncrypt(data);
                asymKeyFromPubKey.destroy();
            } else {
                int paddingType =  AlgConstant.convertAlgNameToJniPaddingId(policyType);
                CommonJniSymKey symKeyFromKey = this.createSymKeyFromKey(algorithmId,paddingType,
                        SCF_SYMM_ENCRYPT, keyBytes, iv);
                retByte = symKeyFromKey.symEncrypt(data);
                symKeyFromKey.destroy();
            }
        } else {
             if (policyType.equals("RSA/ECB/PKCS1PADDING") || policyType.equals("SM2")) {
                 CommonJniAsymKey asymKeyFromKeyIndex = this.createAsymKeyFromKeyIndex(algorithmId, keyIndex);
                 retByte = asymKeyFromKeyIndex.publicKeyEncrypt(data);
                 asymKeyFromKeyIndex.destroy();
             } else {
                 int paddingType =  AlgConstant.convertAlgNameToJniPaddingId(policyType);
                 CommonJniSymKey symKeyFromKeyIndex = this.createSymKeyFromKeyIndex(algorithmId,paddingType,
                         SCF_SYMM_ENCRYPT,keyIndex, iv);
                 retByte = symKeyFromKeyIndex.symEncrypt(data);
                 symKeyFromKeyIndex.destroy();
             }
        }
        if (retByte == null) {
            throw new PkiException("11004004", "加密操作失败 policyType =" + policyType +", keyId= " + keyIndex + ", result is null");
        }
        return retByte;
    }

    /**
     * One-shot decryption with the same routing as encrypt. On the key-bytes route, an RSA private
     * key is converted to PKCS#1 and an SM2 key is used as given. On hardware, an asymmetric key
     * with a positive id and non-empty bytes is decrypted from those bytes through
     * cipherPrivateKeyDecrypt; other asymmetric keys use the slot.
     */
    @Override
    public byte[] decrypt(AlgPolicy algPolicy, BjcaKey key, byte[] data) throws PkiException {
        String policyType = algPolicy.getPolicyType();
        if (!(AlgConstant.checkSymmEncDecAlg(policyType) || AlgConstant.checkAsymEncDecAlg(policyType))) {
            throw new PkiException("11004005", "解密操作失败 不支持的算法类型 " + policyType);
        }
        int algorithmId = AlgConstant.convertAlgNameToJniId(policyType);
        byte [] keyBytes = key.getKey();
        int keyIndex = key.getKeyID();
        byte [] iv = null;
        if (this.checkPolicyTypeIv(policyType)) {
            if (algPolicy.getParam() == null) {
                throw new PkiException("11004005", "解密操作失败 缺少操作参数错误 policyType =" + policyType + " ivParam is null");
            }
            IVParam ivParam = (IVParam) algPolicy.getParam();
            iv = ivParam.getIv();
        }
        byte [] retByte = null;
        if (deviceType == SCF_DEVICE_SOFT
                || (deviceType != SCF_DEVICE_SOFT && keyIndex == -1)) {
            if (keyBytes == null) {
                throw new PkiException("11004005", "解密操作失败 encryptKey is null");
            }
//             RSA SM2采用非对称算法
            if (policyType.equals("RSA/ECB/PKCS1PADDING") || policyType.equals("SM2")) {
                if (policyType.equals("RSA/ECB/PKCS1PADDING")) {
                    keyBytes = KeyPairUtil.convertRsaP8PriKeyToP1(keyBytes);
                }
                CommonJniAsymKey asymKeyFromKey = this.createAsymKeyFromPriKey(keyBytes);
                if (asymKeyFromKey == null) {
                    throw new PkiException("11004005", "解密操作失败 创建加密对象失败 asymKeyFromPriKey is null");
                }
                retByte = asymKeyFromKey.privateKeyDecrypt(data);
                asymKeyFromKey.destroy();
            } else {
                int paddingType =  AlgConstant.convertAlgNameToJniPaddingId(policyType);
                CommonJniSymKey symKeyFromKey = this.createSymKeyFromKey(algorithmId,paddingType,
                        SCF_SYMM_DECRYPT, keyBytes, iv);
                if (symKeyFromKey == null) {
                    throw new PkiException("11004005", "解密操作失败 创建加密对象失败 symKeyFromKey is null");
                }
                retByte = symKeyFromKey.symDecrypt(data);
                symKeyFromKey.destroy();
            }
        } else {
            if (policyType.equals("RSA/ECB/PKCS1PADDING") || policyType.equals("SM2")) {
                // Bytes plus a positive id is the key shape produced by genKeyPair's cipher-pair
                // path, and that pairing selects the byte-based device call.
                if (keyIndex > 0 && !ByteArrayUtil.isEmpty(keyBytes)) {
                    retByte = this.cipherPrivateKeyDecrypt(keyBytes, data);
                } else {
                    CommonJniAsymKey asymKeyFromKeyIndex = this.createAsymKeyFromKeyIndex(algorithmId, keyIndex);
                    if (asymKeyFromKeyIndex == null) {
                        throw new PkiException("11004005", "解密操作失败 创建加密对象失败 asymKeyFromKeyIndex is null");
                    }
                    retByte = asymKeyFromKeyIndex.privateKeyDecrypt(data);
                    asymKeyFromKeyIndex.destroy();
                }
            } else {
                int paddingType =  AlgConstant.convertAlgNameToJniPaddingId(policyType);
                CommonJniSymKey symKeyFromKeyIndex = this.createSymKeyFromKeyIndex(algorithmId,paddingType,
                        SCF_SYMM_DECRYPT,keyIndex, iv);
                if (symKeyFromKeyIndex == null) {
                    throw new PkiException("11004005", "解密操作失败 创建加密对象失败 symKeyFromKeyIndex is null");
                }
                retByte = symKeyFromKeyIndex.symDecrypt(data);
                symKeyFromKeyIndex.destroy();
            }

        }
        if (retByte == null) {
            throw new PkiException("11004005", "解密操作失败 policyType =" + policyType +", keyId= " + keyIndex + ", result is null");
        }
        return retByte;
    }

    /**
     * Like the plain one-shot encrypt, but on the key-bytes symmetric path an AEAD id gets its
     * parameters before symEncrypt and has its tag appended afterwards: a 4-byte ciphertext with a
     * 16-byte tag returns 20 bytes. Only that path handles AEAD parameters and the tag.
     */
    @Override
    public byte[] encrypt(AlgPolicy algPolicy, BjcaKey key, byte[] data, int ivLen, byte[] aad, int aadLen) throws PkiException {
        String policyType = algPolicy.getPolicyType();
        if (!(AlgConstant.checkSymmEncDecAlg(policyType) || AlgConstant.checkAsymEncDecAlg(policyType))) {
            throw new PkiException("11004004", "加密操作失败 不支持的算法类型 " + policyType);
        }
        int algorithmId = AlgConstant.convertAlgNameToJniId(policyType);
        byte [] keyBytes = key.getKey();
        int keyIndex = key.getKeyID();
        byte [] iv = null;
        if (this.checkPolicyTypeIv(policyType)) {
            if (algPolicy.getParam() == null) {
                throw new PkiException("11004004", "加密操作失败 缺少操作参数错误 policyType =" + policyType + " ivParam is null");
            }
            IVParam ivParam = (IVParam) algPolicy.getParam();
            iv = ivParam.getIv();
        }
        byte [] retByte = null;
        if (deviceType == SCF_DEVICE_SOFT
                || (deviceType != SCF_DEVICE_SOFT && keyIndex == -1)) {
            if (keyBytes == null) {
                throw new PkiException("11004004", "加密操作失败 缺少操作参数错误 encryptKey is null");
            }
//             RSA SM2采用非对称算法
            if (policyType.equals("RSA/ECB/PKCS1PADDING") || policyType.equals("SM2")) {
                if (policyType.equals("RSA/ECB/PKCS1PADDING")) {
                    keyBytes = KeyPairUtil.convertRsaP8PubKeyToP1(keyBytes);
                } else {
                    keyBytes = KeyPairUtil.getDerPublickey(keyBytes);
                }
                CommonJniAsymKey asymKeyFromPubKey = this.createAsymKeyFromPubKey(keyBytes);
                retByte = asymKeyFromPubKey.publicKeyEncrypt(data);
                asymKeyFromPubKey.destroy();
            } else {
                int paddingType =  AlgConstant.convertAlgNameToJniPaddingId(policyType);
                CommonJniSymKey symKeyFromKey = this.createSymKeyFromKey(algorithmId,paddingType,
                        SCF_SYMM_ENCRYPT, keyBytes, iv);
                boolean ret = false;
                if (checkSymAlgIsAEAD(algorithmId)) {
                   ret = symKeyFromKey.symSetEncryptAEADParameters(ivLen, aad, aadLen);
                    if (ret == false) {
                        throw new PkiException("11004004", "加密操作失败 policyType ="
                                + policyType + ", keyId= " + keyIndex + ", symSetEncryptAEADParameters error");
                    }
                }
                retByte = symKeyFromKey.symEncrypt(data);

                if (checkSymAlgIsAEAD(algorithmId)) {
                    byte [] aadTagBytes = symKeyFromKey.symGetAEADTag();
                    if (aadTagBytes == null) {
                        throw new PkiException("11004004", "加密操作失败 policyType ="
                                + policyType + ", keyId= " + keyIndex + ", symGetAEADTag is null");
                    }
                    retByte = ByteArrayUtil.mergeBytes(retByte, aadTagBytes);
                }
                symKeyFromKey.destroy();
            }
        } else {
            if (policyType.equals("RSA/ECB/PKCS1PADDING") || policyType.equals("SM2")) {
                CommonJniAsymKey asymKeyFromKeyIndex = this.createAsymKeyFromKeyIndex(algorithmId, keyIndex);
                retByte = asymKeyFromKeyIndex.publicKeyEncrypt(data);
                asymKeyFromKeyIndex.destroy();
            } else {
                int paddingType =  AlgConstant.convertAlgNameToJniPaddingId(policyType);
                CommonJniSymKey symKeyFromKeyIndex = this.createSymKeyFromKeyIndex(algorithmId,paddingType,
                        SCF_SYMM_ENCRYPT,keyIndex, iv);
                retByte = symKeyFromKeyIndex.symEncrypt(data);
                symKeyFromKeyIndex.destroy();
            }
        }
        if (retByte == null) {
            throw new PkiException("11004004", "加密操作失败 policyType =" + policyType +", keyId= " + keyIndex + ", result is null");
        }
        return retByte;
    }

    /**
     * Mirror of the AEAD one-shot encrypt. On the key-bytes symmetric path with an AEAD id, the
     * second part returned by splitBytes(data, aadLen) is taken as the tag and the first part is
     * decrypted; with a 16-byte tag, 20 bytes of data leave a 4-byte ciphertext. Other paths
     * decrypt data whole.
     */
    @Override
    public byte[] decrypt(AlgPolicy algPolicy, BjcaKey key, byte[] data, int ivLen, byte[] aad, int aadLen) throws PkiException {
        String policyType = algPolicy.getPolicyType();
        if (!(AlgConstant.checkSymmEncDecAlg(policyType) || AlgConstant.checkAsymEncDecAlg(policyType))) {
            throw new PkiException("11004005", "解密操作失败 不支持的算法类型 " + policyType);
        }
        int algorithmId = AlgConstant.convertAlgNameToJniId(policyType);
        byte [] keyBytes = key.getKey();
        int keyIndex = key.getKeyID();
        byte [] iv = null;
        if (this.checkPolicyTypeIv(policyType)) {
            if (algPolicy.getParam() == null) {
                throw new PkiException("11004005", "解密操作失败 缺少操作参数错误 policyType =" + policyType + " ivParam is null");
            }
            IVParam ivParam = (IVParam) algPolicy.getParam();
            iv = ivParam.getIv();
        }
        byte [] retByte = null;
        if (deviceType == SCF_DEVICE_SOFT
                || (deviceType != SCF_DEVICE_SOFT && keyIndex == -1)) {
            if (keyBytes == null) {
                throw new PkiException("11004005", "解密操作失败 encryptKey is null");
            }
//             RSA SM2采用非对称算法
            if (policyType.equals("RSA/ECB/PKCS1PADDING") || policyType.equals("SM2")) {
                if (policyType.equals("RSA/ECB/PKCS1PADDING")) {
                    keyBytes = KeyPairUtil.convertRsaP8PriKeyToP1(keyBytes);
                }
                CommonJniAsymKey asymKeyFromPriKey = this.createAsymKeyFromPriKey(keyBytes);
                if (asymKeyFromPriKey == null) {
                    throw new PkiException("11004005", "解密操作失败 创建加密对象失败 asymKeyFromPriKey is null");
                }
                retByte = asymKeyFromPriKey.privateKeyDecrypt(data);
                asymKeyFromPriKey.destroy();
            } else {
                int paddingType =  AlgConstant.convertAlgNameToJniPaddingId(policyType);
                CommonJniSymKey symKeyFromKey = this.createSymKeyFromKey(algorithmId,paddingType,
                        SCF_SYMM_DECRYPT, keyBytes, iv);
                if (symKeyFromKey == null) {
                    throw new PkiException("11004005", "解密操作失败 创建加密对象失败 symKeyFromKey is null");
                }
                byte [] bt = data;
                if (checkSymAlgIsAEAD(algorithmId)) {
                    byte[][] splitBytes = ByteArrayUtil.splitBytes(data,aadLen);
                    boolean ret = symKeyFromKey.symSetDecryptAEADParameters(ivLen, aad, splitBytes[1]);
                    if (ret == false) {
                        throw new PkiException("11004005", "解密操作失败 policyType ="
                                + policyType + ", keyId= " + keyIndex + ", symSetDecryptAEADParameters error");
                    }
                    bt = splitBytes[0];
                }
               retByte = symKeyFromKey.symDecrypt(bt);
                symKeyFromKey.destroy();
            }
        } else {
            if (policyType.equals("RSA/ECB/PKCS1PADDING") || policyType.equals("SM2")) {
                CommonJniAsymKey asymKeyFromKeyIndex = this.createAsymKeyFromKeyIndex(algorithmId, keyIndex);
                if (asymKeyFromKeyIndex == null) {
                    throw new PkiException("11004005", "解密操作失败 创建加密对象失败 asymKeyFromKeyIndex is null");
                }
                retByte = asymKeyFromKeyIndex.privateKeyDecrypt(data);
                asymKeyFromKeyIndex.destroy();
            } else {
                int paddingType =  AlgConstant.convertAlgNameToJniPaddingId(policyType);
                CommonJniSymKey symKeyFromKeyIndex = this.createSymKeyFromKeyIndex(algorithmId,paddingType,
                        SCF_SYMM_DECRYPT,keyIndex, iv);
                if (symKeyFromKeyIndex == null) {
                    throw new PkiException("11004005", "解密操作失败 创建加密对象失败 symKeyFromKeyIndex is null");
                }
               retByte = symKeyFromKeyIndex.symDecrypt(data);
                symKeyFromKeyIndex.destroy();
            }

        }
        if (retByte == null) {
            throw new PkiException("11004005", "解密操作失败 policyType =" + policyType +", keyId= " + keyIndex + ", result is null");
        }
        return retByte;
    }

    /**
     * Format-preserving encryption of a digit array in the given radix, where a radix below 2 is
     * rejected first. Only the key-bytes route exists: the soft device or a key id of -1. A slot
     * key on a hardware device throws. No padding is used, and tweak goes straight to the host.
     */
    @Override
    public int[] fpeEncrypt(AlgPolicy algPolicy, BjcaKey key, int[] data, int radix, byte[] tweak) throws PkiException {
        if (radix < 2) {
            throw new PkiException("11004004", "操作参数错误 " + radix);
        }
        String policyType = algPolicy.getPolicyType();
        if (!(AlgConstant.checkSymmFPEAlg(policyType))) {
            throw new PkiException("11004004", "加密操作失败 不支持的算法类型 " + policyType);
        }
        int algorithmId = AlgConstant.convertAlgNameToJniId(policyType);
        byte [] keyBytes = key.getKey();
        int keyIndex = key.getKeyID();
        byte [] iv = null;
        if (this.checkPolicyTypeIv(policyType)) {
            if (algPolicy.getParam() == null) {
                throw new PkiException("11004004", "加密操作失败 缺少操作参数错误 policyType =" + policyType + " ivParam is null");
            }
            IVParam ivParam = (IVParam) algPolicy.getParam();
            iv = ivParam.getIv();
        }
        int [] retInt = null;
        if (deviceType == SCF_DEVICE_SOFT
                || (deviceType != SCF_DEVICE_SOFT && keyIndex == -1)) {
            if (keyBytes == null) {
                throw new PkiException("11004004", "加密操作失败 缺少操作参数错误 encryptKey is null");
            }
            CommonJniSymKey symKeyFromKey = this.createSymKeyFromKey(algorithmId, SCF_SYMM_NOPADDING,
                    SCF_SYMM_ENCRYPT, keyBytes, iv);
            retInt = symKeyFromKey.FPERawEncrypt(data, tweak, radix);
            symKeyFromKey.destroy();
        } else {
            throw new PkiException("11004004", "加密操作失败 模块不支持此种操作 " + policyType);
        }
        if (retInt == null) {
            throw new PkiException("11004004", "加密操作失败 " + policyType);
        }
        return retInt;
    }

    /**
     * Inverse of the int[] fpeEncrypt, with the same radix check and key route. data, tweak and
     * radix must match those used for encryption.
     */
    @Override
    public int[] fpeDecrypt(AlgPolicy algPolicy, BjcaKey key, int[] data, int radix, byte[] tweak) throws PkiException {
        if (radix < 2) {
            throw new PkiException("11004005", "操作参数错误 " + radix);
        }
        String policyType = algPolicy.getPolicyType();
        if (!(AlgConstant.checkSymmFPEAlg(policyType))) {
            throw new PkiException("11004005", "解密操作失败 不支持的算法类型 " + policyType);
        }
        int algorithmId = AlgConstant.convertAlgNameToJniId(policyType);
        byte [] keyBytes = key.getKey();
        int keyIndex = key.getKeyID();
        byte [] iv = null;
        if (this.checkPolicyTypeIv(policyType)) {
            if (algPolicy.getParam() == null) {
                throw new PkiException("11004005", "解密操作失败 缺少操作参数错误 policyType =" + policyType + " ivParam is null");
            }
            IVParam ivParam = (IVParam) algPolicy.getParam();
            iv = ivParam.getIv();
        }
        int [] retInt = null;
        if (deviceType == SCF_DEVICE_SOFT
                || (deviceType != SCF_DEVICE_SOFT && keyIndex == -1)) {
            if (keyBytes == null) {
                throw new PkiException("11004005", "解密操作失败 缺少操作参数错误 encryptKey is null");
            }
            CommonJniSymKey symKeyFromKey = this.createSymKeyFromKey(algorithmId, SCF_SYMM_NOPADDING,
                    SCF_SYMM_ENCRYPT, keyBytes, iv);
            retInt = symKeyFromKey.FPERawDecrypt(data,tweak, radix);
            symKeyFromKey.destroy();
        } else {
            throw new PkiException("11004005", "解密操作失败 模块不支持此种操作 " + policyType);
        }
        if (retInt == null) {
            throw new PkiException("11004005", "解密操作失败 " + policyType);
        }
        return retInt;
    }

    /**
     * String variant: the character class comes from plaintextType.getType() instead of a radix,
     * so there is no radix check. The same tweak and type are needed to decrypt.
     */
    @Override
    public String fpeEncrypt(AlgPolicy algPolicy, BjcaKey key, String data, FPEType plaintextType, byte[] tweak) throws PkiException {
        String policyType = algPolicy.getPolicyType();
        if (!(AlgConstant.checkSymmFPEAlg(policyType))) {
            throw new PkiException("11004004", "加密操作失败 不支持的算法类型 " + policyType);
        }
        int algorithmId = AlgConstant.convertAlgNameToJniId(policyType);
        byte [] keyBytes = key.getKey();
        int keyIndex = key.getKeyID();
        byte [] iv = null;
        if (this.checkPolicyTypeIv(policyType)) {
            if (algPolicy.getParam() == null) {
                throw new PkiException("11004004", "加密操作失败 缺少操作参数错误 policyType =" + policyType + " ivParam is null");
            }
            IVParam ivParam = (IVParam) algPolicy.getParam();
            iv = ivParam.getIv();
        }
        String  retStr = null;
        if (deviceType == SCF_DEVICE_SOFT
                || (deviceType != SCF_DEVICE_SOFT && keyIndex == -1)) {
            if (keyBytes == null) {
                throw new PkiException("11004004", "加密操作失败 缺少操作参数错误 encryptKey is null");
            }
            CommonJniSymKey symKeyFromKey = this.createSymKeyFromKey(algorithmId, SCF_SYMM_NOPADDING,
                    SCF_SYMM_ENCRYPT, keyBytes, iv);
            retStr = symKeyFromKey.FPEDataEncrypt(data, tweak, plaintextType.getType());
            symKeyFromKey.destroy();
        } else {
            throw new PkiException("11004004", "加密操作失败 模块不支持此种操作 " + policyType);
        }
        if (retStr == null) {
            throw new PkiException("11004004", "加密操作失败 " + policyType);
        }
        return retStr;
    }

    /**
     * Inverse of the String fpeEncrypt, with the same type, tweak and key-bytes route; a slot key
     * on a hardware device throws.
     */
    @Override
    public String fpeDecrypt(AlgPolicy algPolicy, BjcaKey key, String data, FPEType plaintextType, byte[] tweak) throws PkiException {
        String policyType = algPolicy.getPolicyType();
        if (!(AlgConstant.checkSymmFPEAlg(policyType))) {
            throw new PkiException("11004004", "加密操作失败 不支持的算法类型 " + policyType);
        }
        int algorithmId = AlgConstant.convertAlgNameToJniId(policyType);
        byte [] keyBytes = key.getKey();
        int keyIndex = key.getKeyID();
        byte [] iv = null;
        if (this.checkPolicyTypeIv(policyType)) {
            if (algPolicy.getParam() == null) {
                throw new PkiException("11004004", "加密操作失败 缺少操作参数错误 policyType =" + policyType + " ivParam is null");
            }
            IVParam ivParam = (IVParam) algPolicy.getParam();
            iv = ivParam.getIv();
        }
        String  retStr = null;
        if (deviceType == SCF_DEVICE_SOFT
                || (deviceType != SCF_DEVICE_SOFT && keyIndex == -1)) {
            if (keyBytes == null) {
                throw new PkiException("11004004", "加密操作失败 缺少操作参数错误 encryptKey is null");
            }
            CommonJniSymKey symKeyFromKey = this.createSymKeyFromKey(algorithmId, SCF_SYMM_NOPADDING,
                    SCF_SYMM_ENCRYPT, keyBytes, iv);
            retStr = symKeyFromKey.FPEDataDecrypt(data, tweak, plaintextType.getType());
            symKeyFromKey.destroy();
        } else {
            throw new PkiException("11004005", "解密操作失败 模块不支持此种操作 " + policyType);
        }
        if (retStr == null) {
            throw new PkiException("11004005", "解密操作失败 " + policyType);
        }
        return retStr;
    }

    /**
     * Hashes, then signs. The digest is chosen by substring of the upper-cased policy name in a
     * fixed order with SM3 first, so any name containing SM3 hashes with SM3. Only the SM3 case
     * keeps the policy's parameter, which lets hash mix in SM3Param data. A name with none of
     * these digests throws before any hashing takes place.
     */
    @Override
    public byte[] signData(AlgPolicy algPolicy, byte[] data, BjcaKey priKey) throws PkiException {
        AlgPolicy algPolicyHash;
        if (algPolicy.getPolicyType().toUpperCase().contains("SM3")){
            algPolicyHash = new AlgPolicy("SM3", algPolicy.getParam());
        } else if (algPolicy.getPolicyType().toUpperCase().contains("SHA1")){
            algPolicyHash = new AlgPolicy("SHA1");
        } else if (algPolicy.getPolicyType().toUpperCase().contains("SHA256")){
            algPolicyHash = new AlgPolicy("SHA256");
        } else if (algPolicy.getPolicyType().toUpperCase().contains("SHA224")){
            algPolicyHash = new AlgPolicy("SHA224");
        } else if (algPolicy.getPolicyType().toUpperCase().contains("SHA384")){
            algPolicyHash = new AlgPolicy("SHA384");
        } else if (algPolicy.getPolicyType().toUpperCase().contains("SHA512")){
            algPolicyHash = new AlgPolicy("SHA512");
        } else {
            throw new PkiException("不支持的算法类型");
        }
        byte[] hash = hash(algPolicyHash, data);
        // signHashedData receives the finished digest and passes its algorithm id to the host
        // along with it.
        return signHashedData(algPolicy, hash, priKey);
    }

    /**
     * Signs the given bytes with an ED25519 private key supplied as bytes. The policy must be
     * exactly ED25519 and the key type exactly ED25519_Private. The finally block destroys the
     * native object whether or not signing throws.
     */
    @Override
    public byte[] signDataED25519(AlgPolicy algPolicy, byte[] emialHashKey, BjcaKey bjcaKey) throws PkiException {
        //校验密钥
        if (!algPolicy.getPolicyType().equals("ED25519") || !bjcaKey.getKeyType().equals("ED25519_Private")){
            throw new PkiException("11002009", "不支持的算法类型");
        }
        //签名
        CommonJniAsymKey commonJniAsymKey = null;
        byte[] signData;
        try {
             commonJniAsymKey = createAsymObjectFromED25519PriKey(bjcaKey.getKey());
            signData = commonJniAsymKey.ED25519SignData(emialHashKey);
        } finally {
            if (commonJniAsymKey != null) {
                commonJniAsymKey.destroy();
            }
        }
        return signData;
    }

    /**
     * SM9 signing with a user key pair. The private key creates the native object; the shared
     * SM9_Sign master public key and the user id (the public key bytes) are set on it; then data
     * is signed with SM3. With 2500 bytes there are updates of 1024 bytes at offsets 0 and 1024
     * and one of 452 bytes at 2048. With exactly 2048 bytes there are two updates and no tail.
     */
    @Override
    public byte[] signDataSM9(AlgPolicy algPolicy, byte[] data, BjcaKeyPair sm9Keypair) throws PkiException {
        //校验密钥
        String policyType = algPolicy.getPolicyType();
        BjcaKey priKey = sm9Keypair.getPrivateKey();
        BjcaKey pubKey = sm9Keypair.getPublicKey();
        if (!("SM3WithSM9".equals(policyType)) ||
                !("SM9_Sign_Private".equals(priKey.getKeyType())) ||
                !("SM9_Sign_Public".equals(pubKey.getKeyType()))) {
            throw new PkiException("11004009", "签名操作失败 模块不支持此种操作 " + policyType);
        }
        //SM9签名
        int algorithmId = AlgConstant.convertAlgNameToJniId("SM9_Sign");
        int digestAlgorithmId = AlgConstant.convertAlgNameToJniId("SM3");
        CommonJniAsymKey sm9Data = SM9CreateAsymObjectFromPriKey(algorithmId, priKey.getKey());
        if (sm9Data == null ) {
            throw new PkiException("11004009", "签名操作失败 " + policyType + "SGD_SM9 SM9CreateAsymObjectFromPriKey error" );
        }
        // If this JVM has no SM9_Sign master yet, a new one is generated and cached at this point.
        byte[][] sm9MasterKey =  this.genKeyPairSM9Master(
                new AlgPolicy("SM9_Sign"));
        boolean bt = sm9Data.sm9SetMasterPublicKey(sm9MasterKey[0], pubKey.getKey());
        if (!bt ) {
            throw new PkiException("11004009", "签名操作失败 " + policyType + "SGD_SM9 sm9SetMasterPublicKey error");
        }

        byte[] retByte = null;
        // 数据超过1024字节时分块签名
        if (data.length <= 1024) {
            retByte = sm9Data.sm9SignData(digestAlgorithmId, data);
        } else {
            bt = sm9Data.sm9SignInit(digestAlgorithmId);
            if (bt == false) {
                throw new PkiException("11004009", "签名操作失败 " + policyType + "SGD_SM9 sm9SignInit error");
            }
            int dataLen = data.length;
            int block = dataLen/1024;
            int left = dataLen%1024;
            int startIndex = 0;
            for (int i = 0; i < block; i++) {
                startIndex = i * 1024;
                bt = sm9Data.sm9SignUpdate(data, startIndex, 1024);
                if (bt == false) {
                    throw new PkiException("11004009", "签名操作失败 " + policyType + "SGD_SM9 sm9SignUpdate error");
                }
            }

            if (left != 0) {
                startIndex = block * 1024;
                bt = sm9Data.sm9SignUpdate(data, startIndex, left);
                if (bt == false) {
                    throw new PkiException("11004009", "签名操作失败 " + policyType + "SGD_SM9 sm9SignUpdate error");
                }
            }

            retByte = sm9Data.sm9SignFinal();
            if (retByte == null) {
                throw new PkiException("11004009", "签名操作失败 " + policyType + "SGD_SM9 sm9SignFinal error" );
            }
        }

        // This catches a null result from the one-call path; the chunked path has already checked
        // sm9SignFinal.
        if (retByte == null) {
            throw new PkiException("11004009", "签名操作失败 " + policyType
                    + "SGD_SM9 sm9SignData error");
        }
        sm9Data.destroy();
        return retByte;
    }

    /**
     * Signs a precomputed hash. The policy must be in AlgConstant.signAlgs, and the digest id
     * comes from the policy's hash name. On the soft device or with key id -1, the private key
     * bytes (RSA converted to PKCS#1) build a native object. On hardware, a positive id with
     * non-empty bytes signs through cipherPrivateKeySignHash; otherwise the slot key is loaded as
     * RSA if the policy name contains RSA, and as SM2 if not.
     */
    @Override
    public byte[] signHashedData(AlgPolicy algPolicy, byte[] data, BjcaKey bjcaKey) throws PkiException {
        String policyType = algPolicy.getPolicyType();
        if (!AlgConstant.signAlgs.contains(policyType)) {
            throw new PkiException("11004009", "签名操作失败 模块不支持此种操作 " + policyType);
        }
        int keyIndex = bjcaKey.getKeyID();
        byte[] keyBytes = bjcaKey.getKey();
        String digestAlgName = AlgConstant.convertSignAlgToHashAlgc(policyType);
        int digestAlgId = AlgConstant.convertAlgNameToJniId(digestAlgName);
          //签名
        byte [] signDataByte = null;
        if (deviceType == SCF_DEVICE_SOFT
                || (deviceType != SCF_DEVICE_SOFT && keyIndex == -1)){
            //rsa私钥类型转换
            if(AlgConstant.rsaSignAlgs.contains(policyType)){
              keyBytes = KeyPairUtil.convertRsaP8PriKeyToP1(keyBytes);
            }
            CommonJniAsymKey commonJniAsymKey = createAsymKeyFromPriKey(keyBytes);
            if (commonJniAsymKey  == null) {
                throw new PkiException("11004009", "签名操作失败 创建签名对象失败 " + policyType  );
            }
            signDataByte = commonJniAsymKey.signHash(digestAlgId, data);
            commonJniAsymKey.destroy();
        }else {
            String useSymAlg = "RSA";
            if (!policyType.toUpperCase().contains("RSA")) {
               useSymAlg = "SM2";
            }
            int useSymAlgId = AlgConstant.convertAlgNameToJniId(useSymAlg);
            if (keyIndex > 0 && !ByteArrayUtil.isEmpty(keyBytes)) {
                signDataByte = cipherPrivateKeySignHash(digestAlgId, keyBytes, data);
            } else {
                CommonJniAsymKey commonJniAsymKey = createAsymKeyFromKeyIndex(useSymAlgId,keyIndex);
                if (commonJniAsymKey == null) {
                    throw new PkiException("11003009", "签名操作失败 创建签名对象失败 " + policyType);
                }
                signDataByte = commonJniAsymKey.signHash(digestAlgId, data);
                commonJniAsymKey.destroy();
            }
        }
        if (signDataByte == null) {
            throw new PkiException("11004009", "签名操作失败 " + policyType);
        }
        return signDataByte;
    }

    /**
     * Mirror of signData: the same digest selection, followed by verifySignHashedData. A policy
     * with no recognised digest throws rather than returning false.
     */
    @Override
    public boolean verifySignData(AlgPolicy algPolicy, byte[] data, byte[] signData, BjcaKey bjcaKey) throws PkiException {
        AlgPolicy algPolicyHash;
        if (algPolicy.getPolicyType().toUpperCase().contains("SM3")){
            algPolicyHash = new AlgPolicy("SM3", algPolicy.getParam());
        } else if (algPolicy.getPolicyType().toUpperCase().contains("SHA1")){
            algPolicyHash = new AlgPolicy("SHA1");
        } else if (algPolicy.getPolicyType().toUpperCase().contains("SHA256")){
            algPolicyHash = new AlgPolicy("SHA256");
        } else if (algPolicy.getPolicyType().toUpperCase().contains("SHA224")){
            algPolicyHash = new AlgPolicy("SHA224");
        } else if (algPolicy.getPolicyType().toUpperCase().contains("SHA384")){
            algPolicyHash = new AlgPolicy("SHA384");
        } else if (algPolicy.getPolicyType().toUpperCase().contains("SHA512")){
            algPolicyHash = new AlgPolicy("SHA512");
        } else {
            throw new PkiException("不支持的算法类型");
        }

        byte[] hash = hash(algPolicyHash, data);
        return verifySignHashedData(algPolicy, hash, signData, bjcaKey);
    }

    /**
     * Verifies with an ED25519 public key supplied as bytes. The same exact-name checks as in
     * signing apply, and the native object is freed in the finally block.
     */
    @Override
    public boolean verifySignedDataED25519(AlgPolicy algPolicy, byte[] emialHashKey, byte[] signData, BjcaKey pubKey) throws PkiException {
        //校验密钥
        if (!algPolicy.getPolicyType().equals("ED25519") || !pubKey.getKeyType().equals("ED25519_Public")){
            throw new PkiException("11002009", "不支持的算法类型");
        }
        //验签
        boolean result;
        CommonJniAsymKey commonJniAsymKey = null;
        try {
            commonJniAsymKey = createAsymObjectFromED25519PubKey(pubKey.getKey());
            result = commonJniAsymKey.ED25519VerifySignedData(emialHashKey,signData);
        } finally {
            if (commonJniAsymKey != null) {
                commonJniAsymKey.destroy();
            }
        }
        return result;
    }

    /**
     * SM9 verification needs only the signer's id. An algorithm-only object receives the shared
     * SM9_Sign master public key and the id, then checks the signature with SM3, chunked at 1024
     * bytes like signDataSM9. The one-call path returns false for a bad signature, while the
     * chunked path throws when sm9VerifyFinal returns false.
     */
    @Override
    public boolean verifySignDataSM9(AlgPolicy algPolicy, byte[] data, byte[] signData, BjcaKey sm9SignPubKey) throws PkiException {
        String policyType = algPolicy.getPolicyType();
        if (!("SM3WithSM9".equals(policyType)) ||
                !("SM9_Sign_Public".equals(sm9SignPubKey.getKeyType()))){
            throw new PkiException("11004010", "验证签名操作失败 模块不支持此种操作 "+policyType);
        }
        int algorithmId = AlgConstant.convertAlgNameToJniId("SM9_Sign");
        CommonJniAsymKey sm9Data = SM9CreateAsymObjectFromAlgorithm(algorithmId);
        if (sm9Data == null ) {
            throw new PkiException("11004010", "验证签名操作失败 " + policyType + "SGD_SM9 SM9CreateAsymObjectFromAlgorithm error");
        }
        AlgPolicy algPolicySM9 = new AlgPolicy("SM9_Sign");
        int digestAlgorithmId = AlgConstant.convertAlgNameToJniId("SM3");
        byte[][] sm9MasterKey =  this.genKeyPairSM9Master(algPolicySM9);
        boolean bt = sm9Data.sm9SetMasterPublicKey(sm9MasterKey[0],sm9SignPubKey.getKey());
        if (!bt ) {
            throw new PkiException("11004010", "验证签名操作失败 " + policyType + "SGD_SM9 sm9SetMasterPublicKey error");
        }
        boolean retBool = false;
        // 数据超过1024字节时分块验签
        if (data.length <= 1024) {
            retBool = sm9Data.sm9VerifySignData(digestAlgorithmId, data, signData);
        }else {
            bt = sm9Data.sm9VerifyInit(digestAlgorithmId);
            if (bt == false) {
                throw new PkiException("11004010", "验证签名操作失败 " + policyType + "SGD_SM9 sm9VerifyInit error");
            }
            int dataLen = data.length;
            int block = dataLen/1024;
            int left = dataLen%1024;
            int startIndex = 0;
            for (int i = 0; i < block; i++) {
                startIndex = i * 1024;
                bt = sm9Data.sm9VerifyUpdate(data, startIndex, 1024);
                if (bt == false) {
                    throw new PkiException("11004010", "验证签名操作失败 " + policyType + "SGD_SM9 sm9VerifyUpdate error");
                }
            }
            if (left != 0) {
                startIndex = block * 1024;
                bt = sm9Data.sm9VerifyUpdate(data, startIndex, left);
                if (bt == false) {
                    throw new PkiException("11004010", "验证签名操作失败 " + policyType + "SGD_SM9 sm9VerifyUpdate error");
                }
            }
            retBool = sm9Data.sm9VerifyFinal(signData);
            if (retBool == false) {
                throw new PkiException("11004010", "验证签名操作失败 " + policyType + "SGD_SM9 sm9VerifyFinal error" );
            }
        }
        sm9Data.destroy();
        return retBool;
    }

    /**
     * Verifies a precomputed hash. On the key-bytes route the public key is converted first: RSA
     * policies go from PKCS#8 to PKCS#1 and SM2 policies through getDerPublickey. The two checks
     * run independently, so a name in neither set passes its bytes unchanged. On hardware the slot
     * key is loaded as RSA or SM2 according to the policy name, and there is no byte-based device
     * path here.
     */
    @Override
    public boolean verifySignHashedData(AlgPolicy algPolicy, byte[] hashData, byte[] signData, BjcaKey bjcaKey) throws PkiException {
        String policyType = algPolicy.getPolicyType();
        if (!AlgConstant.signAlgs.contains(policyType)) {
            throw new PkiException("11004010", "验证签名操作失败 模块不支持此种操作 " + policyType);
        }

        int keyIndex = bjcaKey.getKeyID();
        byte[] keyBytes = bjcaKey.getKey();
        String digestAlgName = AlgConstant.convertSignAlgToHashAlgc(policyType);
        int digestAlgId = AlgConstant.convertAlgNameToJniId(digestAlgName);

        boolean retBool = false;

        if (deviceType == SCF_DEVICE_SOFT
                || (deviceType != SCF_DEVICE_SOFT && keyIndex == -1)){ //pubKey
//            rsa pubKey
            if (AlgConstant.rsaSignAlgs.contains(policyType)) {
                keyBytes = KeyPairUtil.convertRsaP8PubKeyToP1(keyBytes);
            }

//            sm2 pubKey
            if (AlgConstant.sm2SignAlgs.contains(policyType)) {
                keyBytes = KeyPairUtil.getDerPublickey(keyBytes);
            }

            CommonJniAsymKey commonJniAsymKey = createAsymKeyFromPubKey(keyBytes);
            if (commonJniAsymKey  == null) {
                throw new PkiException("11002010", "验证签名操作失败 创建签名对象失败 " + policyType);
            }
            retBool = commonJniAsymKey.verifySignedHash(digestAlgId, hashData, signData);
            commonJniAsymKey.destroy();
            return retBool;
        }else {//keyIndex
            int useSymAlgId = AlgConstant.convertAlgNameToJniId(
                    policyType.toUpperCase().contains("RSA") ? "RSA" : "SM2");
            CommonJniAsymKey commonJniAsymKey = createAsymKeyFromKeyIndex(useSymAlgId,keyIndex);
            if (commonJniAsymKey == null) {
                throw new PkiException("11003010", "验证签名操作失败 创建签名对象失败 "+policyType );
            }
            retBool = commonJniAsymKey.verifySignedHash(digestAlgId, hashData, signData);
            commonJniAsymKey.destroy();
        }
        return retBool;
    }

    /**
     * SM9 encryption to a user id. The policy must be SM9_BLK or SM9_XOR, and the key must be
     * SM9_Encrypt_Public, whose bytes are the recipient's id. The object receives the shared
     * SM9_Encrypt master public key before the policy name selects one of the two host calls. SM3
     * serves as the digest, and SM4's id is passed to the sm9EncryptBlk call.
     */
    @Override
    public byte[] encryptSM9(AlgPolicy algPolicy, BjcaKey encPubKey, byte[] data) throws PkiException {
        String policyType = algPolicy.getPolicyType();
        if (!"SM9_BLK".equals(policyType) && !"SM9_XOR".equals(policyType)) {
            throw new PkiException("11004004", "加密操作失败 模块不支持此种操作 " + policyType);
        }
        if (!"SM9_Encrypt_Public".equals(encPubKey.getKeyType())) {
            throw new PkiException("11004004", "加密操作失败 模块不支持此种操作 " + policyType);
        }
        int algorithmId = AlgConstant.convertAlgNameToJniId("SM9_Encrypt");
        int digestAlgorithmId = AlgConstant.convertAlgNameToJniId("SM3");
        int symAlgorithmId = AlgConstant.convertAlgNameToJniId("SM4");
        CommonJniAsymKey sm9Data = SM9CreateAsymObjectFromAlgorithm(algorithmId);
        if (sm9Data == null) {
            throw new PkiException("11004004", "加密操作失败 " + policyType + "SGD_SM9 SM9CreateAsymObjectFromAlgorithm error");
        }
        byte[][] sm9MasterKey =  this.genKeyPairSM9Master(new AlgPolicy("SM9_Encrypt"));
        if (!sm9Data.sm9SetMasterPublicKey(sm9MasterKey[0], encPubKey.getKey())) {
            throw new PkiException("11004004", "加密操作失败 " + policyType + "SGD_SM9 sm9SetMasterPublicKey error");
        }
        byte[] retByte;
        if ("SM9_BLK".equals(policyType)) {
            retByte = sm9Data.sm9EncryptXor(digestAlgorithmId, encPubKey.getKey(), data);
        } else {
            retByte = sm9Data.sm9EncryptBlk(digestAlgorithmId, symAlgorithmId, encPubKey.getKey(), null, data);
        }
        if (retByte == null) {
            throw new PkiException("11004004", "加密操作失败 " + policyType + "SGD_SM9 sm9Encrypt error");
        }
        sm9Data.destroy();
        return retByte;
    }

    /**
     * Decrypts with an SM9_Encrypt user pair. The private key creates the object, and the master
     * public key and user id are set on it. The policy name then picks a host call with the same
     * mapping encryptSM9 uses, so both sides must use the same policy name.
     */
    @Override
    public byte[] decryptSM9(AlgPolicy algPolicy, BjcaKeyPair encKeyPair, byte[] data) throws PkiException {
        String policyType = algPolicy.getPolicyType();
        BjcaKey priKey = encKeyPair.getPrivateKey();
        BjcaKey pubKey = encKeyPair.getPublicKey();
        if (!"SM9_BLK".equals(policyType) && !"SM9_XOR".equals(policyType)) {
            throw new PkiException("11004005", "解密操作失败 模块不支持此种操作 " + policyType);
        }
        if (!"SM9_Encrypt_Private".equals(priKey.getKeyType())
                || !"SM9_Encrypt_Public".equals(pubKey.getKeyType())) {
            throw new PkiException("11004005", "解密操作失败 模块不支持此种操作 " + policyType);
        }
        int algorithmId = AlgConstant.convertAlgNameToJniId("SM9_Encrypt");
        int digestAlgorithmId = AlgConstant.convertAlgNameToJniId("SM3");
        int symAlgorithmId = AlgConstant.convertAlgNameToJniId("SM4");
        CommonJniAsymKey sm9Data = SM9CreateAsymObjectFromPriKey(algorithmId, priKey.getKey());
        if (sm9Data == null) {
            throw new PkiException("11004005", "解密操作失败 " + policyType + "SGD_SM9 SM9CreateAsymObjectFromPriKey error");
        }
        byte[][] sm9MasterKey =  this.genKeyPairSM9Master(new AlgPolicy("SM9_Encrypt"));
        if (!sm9Data.sm9SetMasterPublicKey(sm9MasterKey[0], pubKey.getKey())) {
            throw new PkiException("11004005", "解密操作失败 " + policyType + "SGD_SM9 sm9SetMasterPublicKey error");
        }
        byte[] retByte;
        if ("SM9_BLK".equals(policyType)) {
            retByte = sm9Data.sm9DecryptXor(digestAlgorithmId, data);
        } else {
            retByte = sm9Data.sm9DecryptBlk(digestAlgorithmId, symAlgorithmId, data);
        }
        if (retByte == null) {
            throw new PkiException("11004005", "解密操作失败 " + policyType + "SGD_SM9 sm9Decrypt error");
        }
        sm9Data.destroy();
        return retByte;
    }

/***********************sm9 key exchange && key encapsulation**********************************/
    @Override
    public byte[][] sm9WrapKey(BjcaKey encPubKey, int wrapKeyLen) throws PkiException {
        // Key encapsulation to a user id. It returns [0] the generated key and [1] the wrapped
        // form; sm9UnWrapKey recovers the key from [1] using the recipient's pair. wrapKeyLen is
        // passed to the host unchanged.
        byte[][] result = null;
        if (!("SM9_Encrypt_Public".equals(encPubKey.getKeyType()))) {
            throw new PkiException("11004013", "SM9密钥封装失败 模块不支持此种操作");
        }
        byte[] userId = encPubKey.getKey();
        int algorithmId = AlgConstant.convertAlgNameToJniId("SM9_Encrypt");
        CommonJniAsymKey sm9Data = SM9CreateAsymObjectFromAlgorithm(algorithmId);
        if (sm9Data == null ) {
            throw new PkiException("11004013", "SM9密钥封装失败 SGD_SM9 SM9CreateAsymObjectFromAlgorithm error");
        }
        AlgPolicy algPolicySM9 = new AlgPolicy("SM9_Encrypt");
        byte[][] sm9MasterKey =  this.genKeyPairSM9Master(algPolicySM9);
        boolean bt = sm9Data.sm9SetMasterPublicKey(sm9MasterKey[0],userId);
        if (!bt ) {
            throw new PkiException("11004013", "SM9密钥封装失败 SGD_SM9 sm9SetMasterPublicKey error");
        }
        int digestAlgorithmId = AlgConstant.convertAlgNameToJniId("SM3");
        CommonJniSM9Data retSm9Data = sm9Data.sm9WrapKey(digestAlgorithmId, userId, wrapKeyLen);
        if (retSm9Data == null ) {
            throw new PkiException("11004013", "SM9密钥封装失败 SGD_SM9 sm9WrapKey error" );
        }
        result = new byte[2][];
        result[0] = retSm9Data.getKey();
        result[1] = retSm9Data.getWrapKey();
        sm9Data.destroy();
        return result;
    }

    /**
     * Recovers a key from a value produced by sm9WrapKey, using the recipient's SM9_Encrypt pair
     * and the same shared SM9_Encrypt master.
     */
    @Override
    public byte[] sm9UnWrapKey(BjcaKeyPair encKeyPair, int unwrapKeyLen, byte[] wrapKey) throws PkiException {
        BjcaKey priKey = encKeyPair.getPrivateKey();
        BjcaKey pubKey = encKeyPair.getPublicKey();
        if (!("SM9_Encrypt_Private".equals(priKey.getKeyType())) ||
                !("SM9_Encrypt_Public".equals(pubKey.getKeyType()))) {
            throw new PkiException("11004014", "SM9密钥解封失败 模块不支持此种操作");
        }
        byte[] retKey = null;
        int algorithmId = AlgConstant.convertAlgNameToJniId("SM9_Encrypt");
        CommonJniAsymKey sm9Data = SM9CreateAsymObjectFromPriKey(algorithmId, priKey.getKey());
        if (sm9Data == null) {
            throw new PkiException("11004014", "SM9密钥解封失败 SGD_SM9 SM9CreateAsymObjectFromPriKey error");
        }
        byte[][] sm9MasterKey =  this.genKeyPairSM9Master(new AlgPolicy("SM9_Encrypt"));
        boolean bt = sm9Data.sm9SetMasterPublicKey(sm9MasterKey[0], pubKey.getKey());
        if (!bt ) {
            throw new PkiException("11004014", "SM9密钥解封失败 SGD_SM9 sm9SetMasterPublicKey error");
        }
        int digestAlgorithmId = AlgConstant.convertAlgNameToJniId("SM3");
        retKey = sm9Data.sm9UnWrapKey(digestAlgorithmId, wrapKey, unwrapKeyLen);
        if (retKey == null ) {
            throw new PkiException("11004014", "SM9密钥解封失败 SGD_SM9 sm9UnWrapKey error");
        }
        sm9Data.destroy();
        return retKey;
    }

    /**
     * First step for the initiator. An SM9_Exchange object is built from the initiator's private
     * key and asked for a request aimed at the peer id in sm9KeExEncPubKey. Neither native object
     * is destroyed here. Both go into the returned map under "userAExchangeKey" and
     * "userASM9Data", and that map must be passed unchanged to sm9ExchangeKeyInitiatorComputeKey.
     */
    @Override
    public Map sm9ExchangeKeyInitiatorRequest(BjcaKeyPair sm9KeExKeyPair, BjcaKey sm9KeExEncPubKey, int encryLen) throws PkiException {
        BjcaKey priKey = sm9KeExKeyPair.getPrivateKey();
        BjcaKey pubKey = sm9KeExKeyPair.getPublicKey();
        if (!("SM9_Exchange_Private".equals(priKey.getKeyType())) ||
                !("SM9_Exchange_Public".equals(pubKey.getKeyType())) ||
                !("SM9_Exchange_Public".equals(sm9KeExEncPubKey.getKeyType()))) {
            throw new PkiException("11004015", "SM9密钥协商失败 模块不支持此种操作");
        }
        int algorithmId = AlgConstant.convertAlgNameToJniId("SM9_Exchange");
        CommonJniAsymKey sm9Data = SM9CreateAsymObjectFromPriKey(algorithmId, priKey.getKey());
        if (sm9Data == null) {
            throw new PkiException("11004015", "SM9密钥协商失败 SGD_SM9 SM9CreateAsymObjectFromPriKey error");
        }
        byte[][] sm9MasterKey =  this.genKeyPairSM9Master(new AlgPolicy("SM9_Exchange"));
        boolean bt = sm9Data.sm9SetMasterPublicKey(sm9MasterKey[0], pubKey.getKey());
        if (!bt ) {
            throw new PkiException("11004015", "SM9密钥协商失败 SGD_SM9 sm9SetMasterPublicKey error");
        }
        CommonJniSM9Data retSm9Data = sm9Data.sm9ExchangeKeyInitiatorRequest(sm9KeExEncPubKey.getKey(), encryLen);
        if (retSm9Data == null) {
            throw new PkiException("11004015", "SM9密钥协商失败 SGD_SM9 sm9ExchangeKeyInitiatorRequest error" );
        }
        Map<String, Object> map = new HashMap<>();
        map.put("userASM9Data",retSm9Data);
        map.put("userAExchangeKey",sm9Data);
        return map;
    }

    /**
     * Second step for the initiator. It reads the two objects stored by the request step,
     * completes the exchange with the responder's rBi and sBi, and returns [0] SA and [1] SKA.
     * Both native objects are destroyed on success, so a map can be completed only once. The key
     * pair arguments are only type-checked here, because the keys in use are those already inside
     * the map's objects.
     */
    @Override
    public byte[][] sm9ExchangeKeyInitiatorComputeKey(BjcaKeyPair sm9KeExKeyPair, BjcaKey sm9KeExEncPubKey, int encryLen, byte[] rBi, byte[] sBi, Map map) throws PkiException {
        BjcaKey priKey = sm9KeExKeyPair.getPrivateKey();
        BjcaKey pubKey = sm9KeExKeyPair.getPublicKey();
        if (!("SM9_Exchange_Private".equals(priKey.getKeyType())) ||
                !("SM9_Exchange_Public".equals(pubKey.getKeyType())) ||
                !("SM9_Exchange_Public".equals(sm9KeExEncPubKey.getKeyType()))
          || map == null) {
            throw new PkiException("11004015", "SM9密钥协商失败 模块不支持此种操作");
        }
        byte[][] result = null;
        int digestAlgorithmId = AlgConstant.convertAlgNameToJniId("SM3");
        CommonJniAsymKey sm9Data = (CommonJniAsymKey)map.get("userAExchangeKey");
        if (sm9Data == null) {
            throw new PkiException("11004015", "SM9密钥协商失败 SGD_SM9 SM9CreateAsymObjectFromPriKey error");
        }
        CommonJniSM9Data retSm9Data = (CommonJniSM9Data)map.get("userASM9Data");
        if (retSm9Data == null) {
            throw new PkiException("11004015", "SM9密钥协商失败 SGD_SM9 sm9ExchangeKeyInitiatorRequest error");
        }
        boolean bt = retSm9Data.sm9ExchangeKeyInitiatorComputeKey(digestAlgorithmId,sm9KeExEncPubKey.getKey(), rBi, sBi);
        if (!bt ) {
            throw new PkiException("11004015", "SM9密钥协商失败 SGD_SM9 sm9ExchangeKeyInitiatorComputeKey error");
        }
        result = new byte[2][];
        result[0] = retSm9Data.getSA();
        result[1] = retSm9Data.getSKA();

        retSm9Data.destroy();
        sm9Data.destroy();
        return result;
    }

    /**
     * Responder step. From its own SM9_Exchange pair, the initiator's id and the initiator's rAi,
     * it returns [0] RB, [1] SB, [2] S2 and [3] SKB. It destroys both of its native objects before
     * returning.
     */
    @Override
    public byte[][] sm9ExchangeKeyResponder(BjcaKeyPair sm9KeExKeyPair, BjcaKey sm9KeExEncPubKey, int encryLen, byte[] rAi) throws PkiException {
        BjcaKey priKey = sm9KeExKeyPair.getPrivateKey();
        BjcaKey pubKey = sm9KeExKeyPair.getPublicKey();
        if (!("SM9_Exchange_Private".equals(priKey.getKeyType())) ||
                !("SM9_Exchange_Public".equals(pubKey.getKeyType())) ||
                !("SM9_Exchange_Public".equals(sm9KeExEncPubKey.getKeyType()))) {
            throw new PkiException("11004015", "SM9密钥协商失败 模块不支持此种操作");
        }
        byte[][] result = null;
        int algorithmId = AlgConstant.convertAlgNameToJniId("SM9_Exchange");
        CommonJniAsymKey sm9Data = SM9CreateAsymObjectFromPriKey(algorithmId, priKey.getKey());
        if (sm9Data == null) {
            throw new PkiException("11004015", "SM9密钥协商失败 SGD_SM9 SM9CreateAsymObjectFromPriKey error");
        }
        byte[][] sm9MasterKey =  this.genKeyPairSM9Master(new AlgPolicy("SM9_Exchange"));
        boolean bt = sm9Data.sm9SetMasterPublicKey(sm9MasterKey[0], pubKey.getKey());
        if (!bt ) {
            throw new PkiException("11004015", "SM9密钥协商失败 SGD_SM9 sm9SetMasterPublicKey error");
        }
        int digestAlgorithmId = AlgConstant.convertAlgNameToJniId("SM3");
        CommonJniSM9Data retSm9Data = sm9Data.sm9ExchangeKeyResponder(digestAlgorithmId, sm9KeExEncPubKey.getKey(), rAi, encryLen);
        if (retSm9Data == null) {
            throw new PkiException("11004015", "SM9密钥协商失败 SGD_SM9 sm9ExchangeKeyResponder error" );
        }
        result = new byte[4][];
        result[0] = retSm9Data.getRB();
        result[1] = retSm9Data.getSB();
        result[2] = retSm9Data.getS2();
        result[3] = retSm9Data.getSKB();
        retSm9Data.destroy();
        sm9Data.destroy();
        return result;
    }

	/**
	 * One-shot digest for names in AlgConstant.hashAlgs. For names in sm2HashAlgs, an SM3Param,
	 * when present, supplies the public key and id handed to createHash; without one, both are
	 * null. The hash object is destroyed before the null check, so a failed digest still releases
	 * it.
	 */
	@Override
	public byte[] hash(AlgPolicy algPolicy, byte[] data) throws PkiException {
		String policyType = algPolicy.getPolicyType();
		if (!AlgConstant.hashAlgs.contains(policyType)) {
			throw new PkiException("11004006", "摘要操作失败 模块不支持此种操作 " + policyType);
		}
		int algorithmId = AlgConstant.convertAlgNameToJniId(policyType);
		byte[] pubKey = null;
		byte[] id = null;
		if (AlgConstant.sm2HashAlgs.contains(policyType) && algPolicy.getParam() != null) {
			SM3Param sm3Param = (SM3Param) algPolicy.getParam();
			pubKey = sm3Param.getPubKey();
			id = sm3Param.getId();
		}
		CommonJniHash commonJniHash = createHash(algorithmId, pubKey, id);
		if (commonJniHash == null) {
			throw new PkiException("11004006", "摘要操作失败创建摘要对象失败 policyType =" + policyType);
		}
		byte[] hash = commonJniHash.hash(data);
		commonJniHash.destroy();
		if (hash == null) {
			throw new PkiException("11004006", "摘要操作失败 policyType =" + policyType);
		}
		return hash;
	}

	/**
	 * Streaming digest with the same parameter rule as the one-shot hash. Each chunk read goes to
	 * hashUpdate, and the input stream is closed after hashFinal, but only on success. Read and
	 * close errors are wrapped in PkiException.
	 */
	@Override
	public byte[] hash(AlgPolicy algPolicy, InputStream in, int bufferSize) throws PkiException {
		String policyType = algPolicy.getPolicyType();
		if (!AlgConstant.hashAlgs.contains(policyType)) {
			throw new PkiException("11004006", "摘要操作失败 模块不支持此种操作 " + policyType);
		}
		int algorithmId = AlgConstant.convertAlgNameToJniId(policyType);
		byte[] pubKey = null;
		byte[] id = null;
		if (AlgConstant.sm2HashAlgs.contains(policyType) && algPolicy.getParam() != null) {
			SM3Param sm3Param = (SM3Param) algPolicy.getParam();
			pubKey = sm3Param.getPubKey();
			id = sm3Param.getId();
		}
		CommonJniHash commonJniHash = createHash(algorithmId, pubKey, id);
		if (commonJniHash == null) {
			throw new PkiException("11004006", "摘要操作失败创建摘要对象失败 policyType =" + policyType);
		}
		byte[] hash = null;
		try {
			byte[] chunk = new byte[bufferSize];
			int readBytes;
			while ((readBytes = in.read(chunk)) > 0) {
				commonJniHash.hashUpdate(chunk, 0, readBytes);
			}
			hash = commonJniHash.hashFinal();
			commonJniHash.destroy();
			in.close();
		} catch (Exception e) {
			throw new PkiException("11004006", "摘要操作失败", e);
		}
		if (hash == null) {
			throw new PkiException("11004006", "摘要操作失败 policyType =" + policyType);
		}
		return hash;
	}

	/**
	 * HMAC over a byte array, limited to HMac-SHA1, HMac-SHA256 and HMac-SM3. Any exception from
	 * the HMAC object is wrapped with code 11004011.
	 */
	@Override
	public byte[]  mac(AlgPolicy algPolicy, byte[] macKeyBan, byte[]  source)
			throws PkiException {
		String policyType = algPolicy.getPolicyType();
		if (!(policyType.equals("HMac-SHA1")
				|| policyType.equals("HMac-SHA256")
				|| policyType.equals("HMac-SM3")
				)) {
			throw new PkiException("11004011", "Hmac消息摘要失败不支持的算法类型 policyType =" + policyType);
		}
		int algorithmId = AlgConstant.convertAlgNameToJniId(policyType);
		CommonJniHmac commonJniHmac = createHmac(algorithmId,macKeyBan);
		byte[] macByte = null;
		if(commonJniHmac ==null){
			throw new PkiException("11004011", "Hmac消息摘要失败"+"CommonJni.createHmac error! policyType =" + policyType);
		}
		try {
			macByte = commonJniHmac.hmac(source);
			commonJniHmac.destroy();
		} catch (Exception e) {
			throw new PkiException("11004011", "Hmac消息摘要失败 policyType =" + policyType, e);
		}
		if (macByte == null) {
			throw new PkiException("11004006", "摘要操作失败 policyType =" + policyType);
		}
		return macByte;
	}

	/**
	 * Streaming HMAC: each chunk read goes to hmacUpdate, hmacFinal produces the tag, and the
	 * input stream is closed afterwards on success. The same bufferSize rules apply as for the
	 * streaming digest.
	 */
	@Override
	public byte[] mac(AlgPolicy algPolicy, byte[] macKeyBan, InputStream in, int bufferSize) throws PkiException {
		String policyType = algPolicy.getPolicyType();
		if (!(policyType.equals("HMac-SHA1")
				|| policyType.equals("HMac-SHA256")
				|| policyType.equals("HMac-SM3")
				)) {
			throw new PkiException("11004011", "Hmac消息摘要失败不支持的算法类型,policyType =" + policyType);
		}
		int algorithmId = AlgConstant.convertAlgNameToJniId(policyType);
		CommonJniHmac commonJniHmac = createHmac(algorithmId,macKeyBan);
		if(commonJniHmac ==null){
			throw new PkiException("11004011", "Hmac消息摘要失败"+"CommonJni.createHmac error! policyType =" + policyType);
		}
		byte[] hash = null;
		try {
			byte[] chunk = new byte[bufferSize];
			int readBytes;
			while ((readBytes = in.read(chunk)) > 0) {
				commonJniHmac.hmacUpdate(chunk, 0, readBytes);
			}
			hash = commonJniHmac.hmacFinal();
			commonJniHmac.destroy();
			in.close();
		} catch (Exception e) {
			throw new PkiException("11004011", "Hmac消息摘要失败 policyType =" + policyType, e);
		}
		if (hash == null) {
			throw new PkiException("11004006", "摘要操作失败 policyType =" + policyType);
		}
		return hash;
	}


}
