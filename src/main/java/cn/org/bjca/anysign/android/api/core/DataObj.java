package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.core.core.bean.signature.PDFCrdRule;

/**
 * One data entry keyed by Cid. The listeners add images at index + 200 and comments at
 * commentIndex + 300.
 */
public class DataObj implements Cloneable {

	@w8.a_2 protected int Cid;
	@w8.a_2 protected String Data = null;
	@w8.a_2 public String DataHash;
	@w8.a_2 public String Format;
	@w8.a_2 public String DataHashAlg = "SM3";
	@w8.a_2 public String Name;
	/**hash value*/
	@w8.a_2 protected String PointHash;
	@w8.a_2 protected PDFCrdRule PDFCrdRule;
	@w8.a_2 protected int OwnerCid;
	/**是否是必快*/
	public boolean nessesary = true;

	public boolean encodeToDataGram = false;

	public boolean saveContentToRom = false;

	/**
	 * The getter returns this array itself.
	 */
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
