package com.torvitro.weiyingxiang;

/**
 * 
 * Intent Extra Constants - constants to be used as names for the keys in
 * options bundles
 * 
 * 
 */
public class Intents {

	
	public final static String TYPE = "TYPE";
	
	/**
	 * Extra key under which activities pass a serializable model.
	 */
	public static String MODEL = "MODEL";

	public static class Login {
		/**
		 * 主账号
		 */
		public static final int MAIN_MEMBER = 0x1;

	}
}
