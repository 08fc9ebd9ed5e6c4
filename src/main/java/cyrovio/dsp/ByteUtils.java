/*
 * Big-endian helpers: readers put the first byte in the highest position of the int, writers emit
 * the high byte first, and toHexList formats bytes as text.
 */
package cyrovio.dsp;

public class ByteUtils
{
  public static int readUnsignedShort(byte[] bytes, int offset) {
    return (bytes[(offset + 0)] & 0xFF) << 8 | bytes[(offset + 1)] & 0xFF;
  }

  /**
   * Byte i is shifted left by 8*(count-1-i), so bytes 0x01,0x02 with count 2 give 0x0102 = 258; a
   * count above 4 does not fit an int.
   */
  public static int readBigEndian(byte[] bytes, int offset, int count) {
    int value = 0;
    for (int i = 0; i < count; i++) {
      value |= (bytes[(i + offset)] & 0xFF) << 8 * (count - 1 - i);
    }
    return value;
  }

  public static byte[] toShortBytes(int value) {
    byte[] bytes = new byte[2];
    bytes[1] = ((byte)(value & 0xFF));
    bytes[0] = ((byte)(value >> 8 & 0xFF));
    return bytes;
  }

  public static int readInt(byte[] bytes, int offset) {
    return (bytes[(offset + 0)] & 0xFF) << 24 |
      (bytes[(offset + 1)] & 0xFF) << 16 |
      (bytes[(offset + 2)] & 0xFF) << 8 |
      bytes[(offset + 3)] & 0xFF;
  }

  public static byte[] toIntBytes(int value) {
    byte[] bytes = new byte[4];
    bytes[3] = ((byte)(value & 0xFF));
    bytes[2] = ((byte)(value >> 8 & 0xFF));
    bytes[1] = ((byte)(value >> 16 & 0xFF));
    bytes[0] = ((byte)(value >> 24 & 0xFF));
    return bytes;
  }

  /**
   * Each byte gets a leading comma and no zero padding, so 0x0A,0xFF print as ",0xa,0xff"; length
   * must not exceed data.length.
   */
  public static String toHexList(byte[] data, int length) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < length; i++) {
      sb.append(",0x").append(Integer.toHexString(data[i] & 0xFF));
    }
    return sb.toString();
  }
}
