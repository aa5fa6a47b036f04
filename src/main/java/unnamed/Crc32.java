/*
 * Computes the standard reflected CRC-32 (polynomial 0xEDB88320) over a byte range, using a
 * 256-entry lookup table built once when the class loads.
 */
package unnamed;

// CRC-32 循环冗余校验
public final class Crc32 {
    // crc32查表
    private static long[] table = new long[256];
    static {
        int i;
        // 为每个字节值生成表项
        for (i =0; i<256;i+=1){
            long crc = i;
            // 逐位处理8位
            for (int j =0; j<8;j+=1){
                if((crc & 1)!=0){
                    crc=0xEDB88320L ^ (crc>>1);
                } else {
                    crc = crc >> 1;
                }
            }
            table[i]=crc;
        }
    }
    // 计算使用标准的crc
    public static int compute(byte[] bytes, int offset, int len) {
        long crc = 0xffffffffL;
        for (int i = offset; i<(offset+len);i+=1){
            // Masking with 0xff makes sign-extended negative bytes index correctly, and crc never
            // grows past 32 bits.
            crc = table[(int)((crc ^ bytes[i]) & 0xff)] ^ (crc >> 8);
        }
        return (int)(crc ^ 0xffffffffL);
    }
    
}
