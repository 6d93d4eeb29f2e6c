/*
 * Base record for one piece of evidence data. The fields marked @a_2 hold an id, content, format,
 * name and owner. The unmarked fields hold the evidence kind (codes 1 to 3 for photo, audio and
 * video), an index and handling flags. Subclasses such as MediaObj fill Data and Format.
 */
package cn.org.bjca.anysign.android.R3.api;

import w8.a_2;

public class DataObj implements Cloneable{
	
	@a_2
	public int Cid;
	
	@a_2
	protected String Data = null;
	
	@a_2
	public String Format;
	
	@a_2
	public String Name;
	
	@a_2
	public boolean geoEnabled = false;
	
	@a_2
	protected String PointHash;
	
	@a_2
	protected int OwnerCid = 0;
	
	protected static final int TYPE_PHOTO = 1;
	
	protected static final int TYPE_AUDIO = 2;
	
	protected static final int TYPE_VIDEO = 3;
	
	protected int evidenceType = TYPE_PHOTO;
	
	protected int evidenceIndex = 0;
	
	public boolean nessesary = false;
	
	public boolean encodeToDataGram = false;
	
	public boolean saveContentToRom = false;
	
	public String getData(){
		return this.Data;
	}
	
	public DataObj(){
		super();
	}
	
	/**
	 * The boolean is stored in encodeToDataGram; nessesary keeps its default of false.
	 */
	public DataObj(int inCid, boolean _nessesary){
		this.Cid = inCid;
		this.encodeToDataGram = _nessesary;		
	}
	
	public DataObj(int inCid, String inData, String inName, boolean _nessesary, boolean _enableMultimess){
		this.Cid = inCid;
		this.Data = inData;
		this.Name = inName;
		this.nessesary = _nessesary;
		this.encodeToDataGram = _enableMultimess;		
	}

}
