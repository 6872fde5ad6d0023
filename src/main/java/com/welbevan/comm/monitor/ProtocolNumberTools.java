/*
 * Converts between numbers and byte arrays. It turns int and short values into big-endian bytes
 * and big-endian bytes back into an int. It also reads two little-endian bytes as an unsigned int
 * and decodes BCD bytes into a scaled float.
 */
package com.welbevan.comm.monitor;

/**
 * 传送数据类型间转化
 * 	八位字节存储
 */
public class ProtocolNumberTools {
	
	/**
	 * @deprecated
	 * 将字节数组解析成对应的整型数
	 * @param b
	 * @return	
	 */
	@Deprecated
	public static int bytes2int(byte[] b) {
		int mask=0xff;  
        int temp=0;  
        int res=0;  
        for(int i=0;i<4;i++){  
            res<<=8;  
            // Masking stops sign extension; e.g. {0x00,0x00,0x01,0xFF} gives 511.
            temp=b[i]&mask;  
            res|=temp;  
        }  
        return res;
	}
	
	public static byte[] int2bytes(int num) {
		byte[] b=new byte[4];
        for(int i=0;i<4;i++){
            // Most significant byte first: 0x01020304 becomes {1,2,3,4}.
            b[i]=(byte)(num>>>(24-i*8));
        }
        return b;
	}
	public static byte[] shortToBytes(short num) {
		byte[] b=new byte[2];
        b[0] = (byte) ((num >> 8) & 0xff);
        b[1] = (byte) (num & 0xff);
        return b;
	}
	/**
	 * 四字节转化为int类型
	 *  0，第0字节  携带整体8位信息中的N位 ---> 组成int的24~31位
	 *  1，第1字节  携带整体8位信息中的N位 ---> 组成int的16~23位
	 *  2，第2字节 携带整体8位信息中的N位 ---> 组成int的8~15位
	 *  3，第3字节  携带整体8位信息中的N位 ---> 组成int的0~7位
	 *  
	 * @param b
	 * @return
	 */
	public static int byteToInt(byte[] b){
		int n = 0 ;   
		int mask = 0 ;
		for(int i = 0; i < b.length; i ++){
			// The shifted byte is sign-extended, so the mask keeps only its own eight bits. A
			// short array fills the top bytes first: {0x12,0x34} gives 0x12340000.
			int iterm = b[i] << (8 * (3 - i)) ; 
			switch(i){
			case 0 : mask = 0xff000000 ; break ;
			case 1 : mask = 0x00ff0000 ; break ;
			case 2 : mask = 0x0000ff00 ; break ;
			case 3 : mask = 0x000000ff ; break ;
			default : mask = 0xffffffff ; break ;
			}
			iterm = iterm & mask ;
			n = n | iterm ; 
		}   
		return n ;
	}
	/**
	 * short类型的两个字节转化字int类型 
	 * @param b
	 * @return
	 */
	public static int shortByteToInt(byte[] b) {
		int mask=0xff;  
        int temp=0;  
        int res=0;  
        // b[1] becomes the high byte and b[0] the low one, so the result lies in 0 to 65535; main
        // shows {0xa8,0xea} giving 0xeaa8 = 60072.
        for(int i=1;i>=0;i--){  
            res<<=8;  
            temp=b[i]&mask;  
            res|=temp;  
        }
        return res;
	}
	public static void main(String[] args) {
		byte[] b = new byte[]{(byte)0xa8,(byte)0xea};
		int mask=0xff;  
        int temp=0;  
        int res=0;  
        for(int i=1;i>=0;i--){  
            res<<=8;  
            temp=b[i]&mask;  
            res|=temp;  
        }
        System.out.println(res);
	}
	/**
	 * 10**2  -->  10**0      --> 10**-2
	 * c1 ~ c3 
	 * @param b
	 * @return
	 */
	public static float hexByte2Float(byte[] b,int c1) {
		float fResult = 0f;
		for(int j = 0 ; j < b.length; j++){
			int iTerm = b[j] & 0xff;
			// Any byte above 0xa0 makes the whole result 0.
			if (iTerm > 0xa0) return 0f;
			// Reads the byte as two decimal digits: 0x45 (69) minus 4*6 gives 45.
			iTerm = iTerm - iTerm/0x10 * 0x06;

			// Byte j is weighted by 100^(j-c1), so b[0] is least significant; {0x25,0x01} with
			// c1=1 gives 0.25 + 1 = 1.25.
			fResult = (float)(fResult + iTerm * (Math.pow(100, j-c1)));
			
		}
		return fResult;
	}
}
