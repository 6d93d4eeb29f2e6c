/*
 * Holds one data block attached to a signature: an encoded payload, its hash, format, name and
 * placement rule, linked to an owner through OwnerCid. The @Expose fields are the ones Gson
 * serializes when the annotation is required. The public flags and raw originalContent are left
 * out of that output.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.core.core.bean.signature.PDFCrdRule;
import com.google.gson.annotations.Expose;

public class DataObj implements Cloneable {

	@Expose protected int Cid;
	@Expose protected String Data = null;
	@Expose public String DataHash;
	@Expose public String Format;
	/**
	 * Defaults to SM3 unless a caller changes it.
	 */
	@Expose public String DataHashAlg = "SM3";
	@Expose public String Name;
	/**hash value*/
	@Expose protected String PointHash;
	@Expose protected PDFCrdRule PDFCrdRule;
	@Expose protected int OwnerCid;
	/**是否是必快*/
	public boolean nessesary = true;

	public boolean encodeToDataGram = false;

	public boolean saveContentToRom = false;

	public byte[] originalContent;

	public int getCid() {
		return Cid;
	}

	public String getData() {
		return Data;
	}

	public String getDataHash() {
		return DataHash;
	}

	public void setData(String data) {
		Data = data;
	}

	public void setDataHash(String dataHash) {
		DataHash = dataHash;
	}

	public byte[] getOriginalContent() {
		return originalContent;
	}
}
