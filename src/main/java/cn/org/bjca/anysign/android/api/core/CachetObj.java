package cn.org.bjca.anysign.android.api.core;

import com.google.gson.annotations.Expose;

public class CachetObj {
	@Expose protected String AppName = "";
	@Expose public boolean IsTSS = false;
	@Expose public Signer Signer;
	@Expose protected String Image;
	@Expose protected SignRule signRule;

	/**
	 * A null xyzRule throws IllegalArgumentException before any field is set. A null signer is
	 * accepted.
	 */
	public CachetObj(SignRule.XYZRule xyzRule,Signer signer ) {
		if(xyzRule==null)
		{
			throw new IllegalArgumentException("addCachet parameter xyzRule is null");
		}

		this.Signer = signer;

		signRule=SignRule.getInstance( SignRule.SignRuleType.TYPE_XYZ);
		signRule.setXYZRule(xyzRule);
	}
	/**
	 * Updates the rule already held; it does not change the rule type. It needs signRule to be
	 * non-null.
	 */
	public void setXyzRule( SignRule.XYZRule xyzRule) {
		signRule.setXYZRule(xyzRule);
	}
	public CachetObj(SignRule.KWRule kwRule,Signer signer  ) {

		if(kwRule==null)
		{
			throw new IllegalArgumentException("addCachet parameter kwRule is null");
		}

		this.Signer = signer;

		signRule=SignRule.getInstance( SignRule.SignRuleType.TYPE_KEY_WORD);
		signRule.setKWRule(kwRule);

	}
	public void setKeyWordRule( SignRule.KWRule kwRule) {
		signRule.setKWRule(kwRule);

	}
	/**
	 * Signer and rule are set only for a non-empty id. With null or "" both stay null, and the
	 * setters that touch signRule would then fail.
	 */
	public CachetObj(String serverConfigId,Signer signer  ) {
		if(serverConfigId!=null&&serverConfigId.length()!=0&&!serverConfigId.equals(""))
		{
			this.Signer = signer;

			signRule=SignRule.getInstance( SignRule.SignRuleType.TYPE_USE_SERVER_SIDE_CONFIG);
			signRule.setServerConfigRule(serverConfigId );
		}

	}
	/**
	 * Always builds a new server-config rule, replacing whatever rule type was there before.
	 */
	public void setTid( String serverConfigId) {

		signRule=SignRule.getInstance( SignRule.SignRuleType.TYPE_USE_SERVER_SIDE_CONFIG);
		signRule.setServerConfigRule(serverConfigId );

	}
	public void setSigner(Signer signer) {
		Signer = signer;
	}

}
