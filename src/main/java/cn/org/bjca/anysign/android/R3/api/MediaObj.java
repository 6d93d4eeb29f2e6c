/*
 * Describes an audio or video recording attached as evidence, keeping its content as Base64 text
 * in the inherited Data field. Type and format are strings that the setters accept only from the
 * declared constants; any other value returns false and keeps the old value. autoAsignDataFormat
 * and autoAsignEvidenceType derive the inherited Format and evidenceType from these strings, so
 * they reflect a change only when run after the setters.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.content.Context;
import android.util.Base64;

import cn.org.bjca.anysign.android.api.exceptions.FileManager;

public class MediaObj extends DataObj {
	
	protected String mediaType = MEDIA_TYPE_AUDIO;
	
	public static final String MEDIA_FORMAT_3GP = "3gp";
	
	public static final String MEDIA_FORMAT_WAV = "wav";
	
	public static final String MEDIA_FORMAT_MPEG4 = "mpeg4";
	
	protected String mediaFormat = MEDIA_FORMAT_MPEG4;
	
	public static final String MEDIA_TYPE_VIDEO = "video";
	
	public static final String MEDIA_TYPE_AUDIO = "audio";
	
	public static final int RECORD_DURATION_LIMIT = 50;
	
	/**
	 * Defaults to 10, one fifth of the limit of 50 that setMaxDuration enforces.
	 */
	protected int max_duration = RECORD_DURATION_LIMIT / 5;
	
	public void autoAsignDataFormat(){
		// Maps the format constant to a Format label; if none matches, Format keeps its previous
		// value.
		if(MEDIA_FORMAT_MPEG4.equals(this.mediaFormat))
			this.Format = "media/mp4";
		else if(MEDIA_FORMAT_3GP.equals(this.mediaFormat))
			this.Format = "media/3gp";
		else if(MEDIA_FORMAT_WAV.equals(this.mediaFormat))
			this.Format = "media/wave";			
	}
	
	public void autoAsignEvidenceType(){
		// Anything other than the video constant maps to the audio code.
		this.evidenceType = MEDIA_TYPE_VIDEO.equals(this.mediaType) ? TYPE_VIDEO : TYPE_AUDIO;
	}
	
	public int getMaxDuration(){
		return this.max_duration;
	}
	
	public String getMediaFormat(){
		return this.mediaFormat;
	}
	
	public String getMediaType(){
		return this.mediaType;
	}
	
	public boolean isAudioObj(){
		return MEDIA_TYPE_AUDIO.equals(this.mediaType);
	}
	
	public boolean isVideoObj(){
		return MEDIA_TYPE_VIDEO.equals(this.mediaType);
	}
	
	public MediaObj(int inCid, boolean _nessesary){
		super(inCid, _nessesary);
	}

	public MediaObj(int inCid, String inData, String inName,
			boolean _nessesary, boolean _enableMultimess) {
		super(inCid, inData, inName, _nessesary, _enableMultimess);	
	}
	
	public void setMaxDuration(int duration){
		// Values outside 1..50 are ignored without notice, e.g. 0 or 60 keep the current limit.
		if(duration > 0 && duration <= 50)
			this.max_duration = duration;
	}
	
	public void setMediaData(Context context, String filename_internalStorage){
		// When FileManager returns null, Data keeps its previous value. NO_WRAP keeps the Base64
		// text on a single line.
		byte[] mediaData = FileManager.readBytesFromAppCache(context, filename_internalStorage, true);
		if(mediaData != null)
			this.Data = new String(Base64.encode(mediaData, Base64.NO_WRAP));
	}
	
	public boolean setMediaFormat(String format){
		if(format != null && (format.equals(MEDIA_FORMAT_MPEG4) || format.equals(MEDIA_FORMAT_3GP) || format.equals(MEDIA_FORMAT_WAV))){
			this.mediaFormat = format;
			return true;
		}
		return false;
	}
	
	public boolean setMediaType(String mediaType){
		if(mediaType != null && (mediaType.equals(MEDIA_TYPE_AUDIO) || mediaType.equals(MEDIA_TYPE_VIDEO))){
			this.mediaType = mediaType;
			return true;
		}
		return false;
	}
}
