// Stand-in for the BJCA AnySign SDK's signer identity check record (kept in the memcache's list only).
package cn.org.bjca.anysign.android.api.core.utils.identity;

public class IdentityObj {
}
