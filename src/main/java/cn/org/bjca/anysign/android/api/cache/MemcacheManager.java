/*
 * Singleton that stores data for a certificate or ID in CacheTable tables. Data tables end in
 * "_anysignMemcache" and one-row status tables end in "_success_tag". All methods share one store
 * field. With flag true a call opens a fresh table; with flag false it calls setTable on the store
 * left by an earlier call, so that earlier call must have passed isClosed false. Status methods
 * return 0 on success and 31000904 on failure or exception.
 */
package cn.org.bjca.anysign.android.api.cache;

import android.content.Context;

import cn.org.bjca.anysign.android.api.core.utils.ByteUtils;

public class MemcacheManager {
	private static MemcacheManager instance;
	private CacheTable store;
	private Context context;
	/**
	 * Serves both as the success value held in ret and as the row id where writeRecord keeps its
	 * single status row.
	 */
	private final static int FLAG = 1;
	private final static String MEMCACHE_SUFFIX = "_anysignMemcache";
	private final static String SUCCESS_TAG_SUFFIX = "_success_tag";
	
	private MemcacheManager(Context c) {
 		context = c;
 	}
 	/**
 	 * Each table name containing MSPID is opened without the local prefix, because listTables
 	 * returns names as stored. ret stays FLAG only while every drop succeeds; after one failure
 	 * the && short-circuits, so later matching tables are opened and closed but not dropped. With
 	 * no matching table the result is 0.
 	 */
 	public int verify(String MSPID){
 		int ret = 0;
 		try{
 			ret = FLAG;
			String[] tableNames = CacheTable.listTables(context);
			for(String name : tableNames){
				if(name.contains(MSPID)){
					store = CacheTable.open(name, context, false);
					if(ret == FLAG && store.remove()){
						ret = FLAG;
					}else{
						ret = 0;
					}
					
					store.close();
				}
			}
 		}catch(Exception e){
 			e.printStackTrace();
 			return 31000904;
 		}
		if(ret == FLAG){
			return 0;
		}
	return 31000904;

	}
 	/**
 	 * When isMspIDNull is true, the data table is opened and dropped; otherwise the store already
 	 * open is used. The success-tag table is dropped only if the data-table drop returned true,
 	 * because of the && short-circuit.
 	 */
 	public int checkStatus(String certName,boolean isMspIDNull, boolean isClosed){
 		int ret = 0;
 		try{
 			ret = FLAG;
 			boolean result_tag = false;
 			if(isMspIDNull){
 				store = CacheTable.open(certName + MEMCACHE_SUFFIX, context, true);
 				result_tag = store.remove();
 			}else{
 				result_tag = store.removeTable(certName + MEMCACHE_SUFFIX, true);
 			}
 			
 			if(ret == FLAG && (result_tag && store.removeTable(certName + SUCCESS_TAG_SUFFIX, true))){
 				ret = FLAG;
 			}else{
 				ret = 0;
 			}
 			
 			if(isClosed){
 				store.close();
 			}
 			
 		}catch(Exception e){
 			e.printStackTrace();
 			return 31000904;
 		}
 		if(ret == FLAG){
 			return 0;
 		}
 		return 31000904;
 	}
 	
 	public boolean exists(String mspID){
 		String[] tableNames = CacheTable.listTables(context);
 		// Checks for the name with a leading "_", the same separator CacheTable passes to
 		// HashCombiner.prefix for local tables.
 		String tmpName = new StringBuilder().append("_").append(mspID).append(MEMCACHE_SUFFIX).toString();
 		for(String name : tableNames){
 			if(name.equals(tmpName)){
 				return true;
 			}
		}
 		return false;
 	}
 	
 	public byte[][] read(String certName){
 		return readAll(new StringBuilder().append(certName).append(MEMCACHE_SUFFIX).toString());
 	}
 	
 	/**
 	 * Writes two rows to one table: the ByteUtils.intToBytes form of len, then encData. The second
 	 * write is skipped when the first returns -1.
 	 */
 	public boolean writeWithLength(String mspID, int len, byte[] encData, boolean flag, boolean isClosed){
 		String mspCacheName = new StringBuilder().append(mspID).append(MEMCACHE_SUFFIX).toString();
		byte[]  arrayLen = ByteUtils.intToBytes(len);
		return (-1 != writeBytes(mspCacheName, arrayLen, flag, isClosed) && -1 != writeBytes(mspCacheName, encData, flag, isClosed));
 	}
 	
 	/**
 	 * Stores "0" for success and "1" for failure as the single status row of the certName
 	 * success-tag table.
 	 */
 	public boolean writeSuccessTag(String certName, boolean succeed, boolean flag, boolean isClosed){
 		 boolean result = false;
 		 if(succeed){
 			 result = writeRecord(new StringBuilder().append(certName).append(SUCCESS_TAG_SUFFIX).toString(), "0".getBytes(), flag, isClosed);
 		 }else{
 			 result = writeRecord(new StringBuilder().append(certName).append(SUCCESS_TAG_SUFFIX).toString(), "1".getBytes(), flag, isClosed);
 		 }
 		 return result;
 	}
 	
 	public static MemcacheManager getInstance(Context c) {
 		if (instance != null) {
 			return instance;
 		} else {
 			instance = new MemcacheManager(c);
 		}
 		return instance;
 	}
 	
 	/**
 	 * data must be non-null, since its length is read. Returns the inserted row id, or -1 on
 	 * failure.
 	 */
 	public long writeBytes(String tableName, byte[] data, boolean flag, boolean isClosed){
 		if(flag){
 			store = CacheTable.open(tableName, context, true);
 		}else{
 			store.setTable(tableName, true);
 		}
 		
		long id = store.insertBytes(data, 0, data.length);
		if(isClosed){
			store.close();
		}
		
		return id;
 	}
 	

 	
 	/**
 	 * The name is used as given with the local prefix; read adds MEMCACHE_SUFFIX first, so
 	 * read("c") reads "c_anysignMemcache".
 	 */
 	public byte[][] readAll(String certName){
 		store = CacheTable.open(certName, context, true);
 		byte[][] content  = store.readAll();
 		store.close();
 		return content;
 	}
 	
 	

 	

 	

 	
 	/**
 	 * Keeps one row at _id 1: it inserts when row 1 is absent and updates it otherwise, so a new
 	 * tag replaces the old one. On a fresh autoincrement table the first insert gets row id 1.
 	 */
 	public boolean writeRecord(String tableName, byte[] successTag, boolean flag, boolean isClosed){
 		boolean ret = false;
 		long result = -1;
 		if(flag){
 			store = CacheTable.open(tableName, context, true);
 		}else{
 			store.setTable(tableName, true);
 		}
 		byte[] record = store.readRecord(FLAG);
 		if(null == record){
 			result = store.insertBytes(successTag, 0, successTag.length);
 			if(result > 0){
 				ret = true;
 			}
 		}else{
 			if(store.updateRecord(FLAG, successTag, 0, successTag.length)){
 				ret = true;
 			}
 		}
 		if(isClosed){
 			store.close();
 		}
 		
 		return ret;
 	}
 	
 }
