/*
 * Holds the single array resource ID, 0x7f030007, as a mutable static.
 */
package com.tortalix.libpush;

public final class R$array{
	  public static int huawei_module_network_services=0x7f030007;
	  
	  private R$array(){}  
	 }
