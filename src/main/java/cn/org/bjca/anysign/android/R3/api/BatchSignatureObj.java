/*
 * Holds a list of signing rules for one signature slot and lets callers choose which rule is
 * active. The commitment and title constructors run checkSignRules first and throw
 * BadFormatException on a null or empty list, a null element, or a rule lacking the content its
 * type needs. The bitmap constructor does no such check and skips every assignment when the list
 * is null or empty. switchSignRule copies one list element into the inherited SignRule field, so
 * the list must already be set when it is called.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.R3.api.exceptions.BadFormatException;

import java.util.ArrayList;

public class BatchSignatureObj extends SignatureObj {

	private ArrayList<SignRule> mSignRules;

	public BatchSignatureObj(int inCid, ArrayList<SignRule> inSignRules,
			Bitmap inImgSignature, String inName, boolean bNessesary) {
		if (inSignRules != null && inSignRules.size() != 0) {
			this.Cid = inCid;
			this.signature = inImgSignature;
			this.name = inName;
			this.nessesary = bNessesary;
			this.mSignRules = inSignRules;
		}
	}

	private void checkSignRules(ArrayList<SignRule> signRules) throws BadFormatException{
		if(signRules == null || signRules.size() == 0)
			throw new BadFormatException("parameter signRules could not be null or empty.");
		int size = signRules.size();
		for(int i = 0; i < size; i++){
			SignRule rule = signRules.get(i);
			if(rule == null)
				throw new BadFormatException(String.format("SignRule in ArrayList<SignRule>'s index:%d is null, please check add method", i));
			// Each checked type needs its own content: keyword rules a KWRule, server-config rules
			// a Tid, TYPE_XYZ rules an XYZRule; any other type passes without a check.
			switch(rule.getmSignRuleType()){
			case TYPE_KEY_WORD : 
				if(rule.getKWRule() == null)
					throw new BadFormatException(String.format("SignRule at index %d need content, please call setKWRule(KWRule rule) to specify content", i));
				break;
			case TYPE_USE_SERVER_SIDE_CONFIG: 
				if(rule.getTid() == null)
					throw new BadFormatException(String.format("SignRule at index %d need content, please call setServerConfigRule(String configName) to specify content", i));
				break;
			case TYPE_XYZ: 
				if(rule.getXYZRule() == null)
					throw new BadFormatException(String.format("SignRule at index %d need content, please call setXYZRule(XYZRule rule) to specify content", i));
				break;
			default:
				break;
			}
		}
	}
	
	public int getSignRulesSize(){
		return mSignRules == null ? 0 : mSignRules.size();
	}
	public ArrayList<SignRule> getmSignRules(){
		return this.mSignRules;
	}
	
	/**
	 * Returns 0 after making the rule at index active, or the list size when index is out of
	 * range; e.g. index 3 on a 3-element list returns 3 and leaves SignRule unchanged.
	 */
	public int switchSignRule(int index){
		int size = this.mSignRules.size();
		if(index >= 0 && index < size){
			this.SignRule = this.mSignRules.get(index);
			return 0;
		}
		return size;
	}

	public BatchSignatureObj(int inCid, ArrayList<SignRule> signRules,
			String commitment) throws BadFormatException {
		checkSignRules(signRules);
		// The first rule starts out active here; the title constructor sets no active rule.
		this.SignRule = signRules.get(0);
		this.Cid = inCid;
		this.commitment = commitment;
		this.nessesary = true;
		this.mSignRules = signRules;		
	}

	public BatchSignatureObj(int inCid, ArrayList<SignRule> signRules,
			String title, int titleFromOffset, int totitleOffset) throws BadFormatException {
		checkSignRules(signRules);
		this.Cid = inCid;
		this.title = title;
		this.titleSpanFromOffset = titleFromOffset;
		this.titleSpanToOffset = totitleOffset;
		this.nessesary = true;
		
		// When checkSpanRange accepts the offsets, a space goes before and after the span and both
		// offsets move up by one: "abcdef" with span 2..4 becomes "ab cde f" with span 3..5, still
		// covering "cde". The second insert position reduces to toOffset + 2.
		boolean bSpan = checkSpanRange();
		if (bSpan) {
			StringBuffer buffer = new StringBuffer(this.title);
			buffer.insert(this.titleSpanFromOffset, " ");
			buffer.insert(this.titleSpanFromOffset
					+ (this.titleSpanToOffset - this.titleSpanFromOffset) + 2,
					" ");
			this.title = buffer.toString();
			this.titleSpanFromOffset++;
			this.titleSpanToOffset++;
		}
		this.mSignRules = signRules;
	}
}
