/*
 * Encodes bytes to standard Base64 text bytes with '=' padding, and decodes such text back, using
 * two static lookup tables. ENCODE_TABLE maps a 6-bit value 0..63 to its ASCII symbol.
 * DECODE_TABLE is indexed by ASCII code and maps each symbol back to its value; both tables are
 * filled by static initializers that run in order when the class loads. encode packs each 3 input
 * bytes into a 24-bit int and emits four symbols. decode reverses this four symbols at a time and
 * handles the padded last group separately.
 */
package com.solnevio.encoder;

/**
 * BASE64 编码方式
 */
public final class Base64
{
	/**
	 * 编码表
	 */
	private static final byte[] ENCODE_TABLE;

	/**
	 * 解码表，下标为编码表的值
	 */
	private static final byte[] DECODE_TABLE = new byte[128];

	/**
	 * Writes 63 symbol values directly. 'A' and every unassigned slot, including '=', keep the
	 * array default of 0, which is also the correct value for 'A'.
	 */
	static
	{
		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;
		DECODE_TABLE['0'] = 52;
		DECODE_TABLE['1'] = 53;
		DECODE_TABLE['2'] = 54;
		DECODE_TABLE['3'] = 55;
		DECODE_TABLE['4'] = 56;
		DECODE_TABLE['5'] = 57;
		DECODE_TABLE['6'] = 58;
		DECODE_TABLE['7'] = 59;
		DECODE_TABLE['8'] = 60;
		DECODE_TABLE['9'] = 61;
		DECODE_TABLE['B'] = 1;
		DECODE_TABLE['C'] = 2;
		DECODE_TABLE['D'] = 3;
		DECODE_TABLE['E'] = 4;
		DECODE_TABLE['F'] = 5;
		DECODE_TABLE['G'] = 6;
		DECODE_TABLE['H'] = 7;
		DECODE_TABLE['I'] = 8;
		DECODE_TABLE['J'] = 9;
		DECODE_TABLE['K'] = 10;
		DECODE_TABLE['L'] = 11;
		DECODE_TABLE['M'] = 12;
		DECODE_TABLE['N'] = 13;
		DECODE_TABLE['O'] = 14;
		DECODE_TABLE['P'] = 15;
		DECODE_TABLE['Q'] = 16;
		DECODE_TABLE['R'] = 17;
		DECODE_TABLE['S'] = 18;
		DECODE_TABLE['T'] = 19;
		DECODE_TABLE['U'] = 20;
		DECODE_TABLE['V'] = 21;
		DECODE_TABLE['W'] = 22;
		DECODE_TABLE['X'] = 23;
		DECODE_TABLE['Y'] = 24;
		DECODE_TABLE['Z'] = 25;
		DECODE_TABLE['a'] = 26;
		DECODE_TABLE['b'] = 27;
		DECODE_TABLE['c'] = 28;
		DECODE_TABLE['d'] = 29;
		DECODE_TABLE['e'] = 30;
		DECODE_TABLE['f'] = 31;
		DECODE_TABLE['g'] = 32;
		DECODE_TABLE['h'] = 33;
		DECODE_TABLE['i'] = 34;
		DECODE_TABLE['j'] = 35;
		DECODE_TABLE['k'] = 36;
		DECODE_TABLE['l'] = 37;
		DECODE_TABLE['m'] = 38;
		DECODE_TABLE['n'] = 39;
		DECODE_TABLE['o'] = 40;
		DECODE_TABLE['p'] = 41;
		DECODE_TABLE['q'] = 42;
		DECODE_TABLE['r'] = 43;
		DECODE_TABLE['s'] = 44;
		DECODE_TABLE['t'] = 45;
		DECODE_TABLE['u'] = 46;
		DECODE_TABLE['v'] = 47;
		DECODE_TABLE['w'] = 48;
		DECODE_TABLE['x'] = 49;
		DECODE_TABLE['y'] = 50;
		DECODE_TABLE['z'] = 51;
	}

	static
	{
		// The literal already holds the 64 symbols in table order. The loops below write the same
		// values again in the same order, leaving index at 64.
		ENCODE_TABLE = new byte[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
				'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2',
				'3', '4', '5', '6', '7', '8', '9', '+', '/' };
		int index = 0;
		for (char letter = 'A'; letter <= 'Z'; letter++)
		{
			ENCODE_TABLE[index++] = (byte) letter;// 26个大写英文字母
		}
		for (char letter = 'a'; letter <= 'z'; letter++)
		{
			ENCODE_TABLE[index++] = (byte) letter;// 26个小写英文字母
		}
		for (char letter = '0'; letter <= '9'; letter++)
		{
			ENCODE_TABLE[index++] = (byte) letter;// 10个阿拉伯数字
		}
		ENCODE_TABLE[index++] = (byte) '+';
		ENCODE_TABLE[index++] = (byte) '/';
		// Inverts the encode table so DECODE_TABLE[symbol] gives its 6-bit value, e.g. 'a' at
		// index 26 yields 26.
		for (index = 0; index < 64; index++)
		{
			DECODE_TABLE[ENCODE_TABLE[index]] = (byte) index;
		}
	}

	private Base64()
	{
	}

	/**
	 * 对{@code data}进行{@code BASE64}编码
	 * 
	 * @param data
	 *            将要进行编码的字节数组
	 * @return {@code data}经过{@code BASE64}编码后的字节数组
	 */
	public static byte[] encode(byte[] data)
	{
		// Null input gives null. An empty array gives an empty result, since no group or remainder
		// is written.
		if (data == null)
			return null;
		int fullGroupsCount = data.length / 3;
		// Output is four symbols per started 3-byte group, e.g. 5 input bytes give one full group
		// plus one padded group, so 8 bytes.
		int length = fullGroupsCount * 4;
		if (data.length % 3 != 0)
		{
			// 如果不能被3整除，则需要多4个字节存放补齐后的最后一组
			length += 4;
		}
		byte[] encodeData = new byte[length];
		int dataPos = 0;
		int encodeDataPos = 0;
		int temp;
		for (int i = 0; i < fullGroupsCount; i++)
		{
			// & 0xFF stops negative bytes from sign-extending into the higher bits of the 24-bit
			// group.
			temp = (data[dataPos++] & 0xFF) << 16;// 左移16位
			temp |= (data[dataPos++] & 0xFF) << 8; // 左移8位
			temp |= data[dataPos++] & 0xFF;
			// 右移18位后进行&操作，提取高字节的高6位，同样，6~11、12~18依次进行右移操作之后与&0x3F进行位与操作，对于0~5，则不需要进行右移操作。
			encodeData[encodeDataPos++] = ENCODE_TABLE[(temp >> 18) & 0x3F];
			encodeData[encodeDataPos++] = ENCODE_TABLE[(temp >> 12) & 0x3F];
			encodeData[encodeDataPos++] = ENCODE_TABLE[(temp >> 6) & 0x3F];
			encodeData[encodeDataPos++] = ENCODE_TABLE[temp & 0x3F];
		}
		// Packs the 0 to 2 leftover bytes into the low bits of temp.
		temp = 0;
		while (dataPos < data.length)
		{
			temp <<= 8;// 左移8位
			temp |= data[dataPos++] & 0xFF;
		}
		switch (data.length % 3)
		{
		// One leftover byte is shifted to the top of the 24 bits, giving two symbols and two '='.
		// For example, 'M' (0x4D) becomes 0x4D0000 and encodes as "TQ==".
		case 1:
			temp <<= 16;// 左移16位
			// 在数组的长度不能被3整除的情况下，生成字节数组的最后4个字节
			encodeData[encodeDataPos++] = ENCODE_TABLE[(temp >> 18) & 0x3F];
			encodeData[encodeDataPos++] = ENCODE_TABLE[(temp >> 12) & 0x3F];
			encodeData[encodeDataPos++] = '=';
			encodeData[encodeDataPos++] = '=';
			break;
		// Two leftover bytes, e.g. 'M','a' = 0x4D61, become 0x4D6100 and encode as "TWE=".
		case 2:
			temp <<= 8;// 左移8位
			encodeData[encodeDataPos++] = ENCODE_TABLE[(temp >> 18) & 0x3F];
			encodeData[encodeDataPos++] = ENCODE_TABLE[(temp >> 12) & 0x3F];
			encodeData[encodeDataPos++] = ENCODE_TABLE[(temp >> 6) & 0x3F];
			encodeData[encodeDataPos++] = '=';
			break;
		}
		return encodeData;
	}

	/**
	 * 对{@code data}进行{@code BASE64}解码
	 * 
	 * @param data
	 *            将要进行解码的字节数组
	 * @return {@code data}经过{@code BASE64}解码后的字节数组
	 */
	public static byte[] decode(byte[] data)
	{
		// Input must be a whole number of 4-symbol groups. Otherwise an IllegalArgumentException
		// reports the length.
		if (data == null)
			return null;
		if (data.length == 0)
			return new byte[0];
		if (data.length % 4 != 0)
			throw new IllegalArgumentException("数据不完整，长度为：" + data.length);
		int fullGroupsCount = data.length / 4;
		// end becomes the symbol count once trailing '=' are stripped. An input made only of '='
		// decodes to an empty array.
		int end = data.length;
		// 去掉末尾的'='，确认实际长度
		while (data[end - 1] == '=')
		{
			if (--end == 0)
				return new byte[0];
		}
		// 每4个字符还原为3个字节
		byte[] decodeData = new byte[end - fullGroupsCount];
		// The result has end - fullGroupsCount bytes, because each group holds one byte fewer than
		// its symbols. For example, "TWE=" has end 3 and one group, so 2 bytes.
		int dataPos = 0;
		int decodeDataPos = 0;
		int temp;
		// Decodes every group except the last, which always remains because the length is a
		// multiple of 4.
		while ((dataPos + 4) < data.length)
		{
			temp = (((((DECODE_TABLE[data[dataPos++]] << 6) + DECODE_TABLE[data[dataPos++]]) << 6)
					+ DECODE_TABLE[data[dataPos++]]) << 6) + DECODE_TABLE[data[dataPos++]];
			decodeData[decodeDataPos++] = (byte) ((temp >> 16) & 0xFF);
			decodeData[decodeDataPos++] = (byte) ((temp >> 8) & 0xFF);
			decodeData[decodeDataPos++] = (byte) (temp & 0xFF);
		}
		temp = 0;
		// The last group is accumulated separately. '=' maps to 0 in DECODE_TABLE, so padding adds
		// only zero bits.
		int length4 = 0;
		while (dataPos < data.length)
		{
			temp = (temp << 6) + DECODE_TABLE[data[dataPos++]];
			length4++;
		}
		// After the whole last group is read, length4 is 4 here, so no extra shift happens.
		for (int i = length4; i < 4; i++)
		{
			temp <<= 6;
		}
		decodeData[decodeDataPos++] = (byte) ((temp >> 16) & 0xFF);
		// dataPos now equals data.length, so these checks look at the third and fourth symbols of
		// the last group. Bytes that come only from padding are skipped.
		if (data[dataPos - 2] != '=')
			decodeData[decodeDataPos++] = (byte) ((temp >> 8) & 0xFF);
		if (data[dataPos - 1] != '=')
			decodeData[decodeDataPos++] = (byte) (temp & 0xFF);
		return decodeData;
	}

}
