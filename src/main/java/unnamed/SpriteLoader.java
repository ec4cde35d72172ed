package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class SpriteLoader
{
	// bits decoded from the header: 0~15 from the toggles (set when the bit is cleared), 16~19 from the flags
	private static boolean[] flg;

	// size of each sprite field: 0 = absent, 1 = byte, 2 = short
	private static byte[] fieldSizes;

	// field values of the sprite currently being parsed
	private static short[] fieldValues;

	private SpriteLoader( )
	{
	}

	public static ImageSprite[] loadSprites( int id )
	{
		return parseSprites( id , openStream( id ) );
	}

	/**
	 * Parses the sprite sheet resource into its sprites; returns null if the
	 * data can't be read
	 */
	private static ImageSprite[]
		parseSprites(
			int id ,
			DataInputStream is )

	{
		try
		{
			// The upper six bits of id go into the key.
			char key = (char) ( is.readChar( ) | ( id & 0xfc00 ) );
			is.readByte( );
			// A negative length throws, and the method then returns null.
			byte[] buffer = new byte[ is.readShort( ) - 4 ];

			// one bit per entry of flg[0~15]
			char toggles = is.readChar( );
			// upper 4 bits are flags, the lower 12 bits the sprite count
			char flags = is.readChar( );
			// read all data into the buffer
			is.readFully( buffer );

			// Allocated once and reused by every call, so parsing is not reentrant.
			if ( flg == null )
			{
				flg = new boolean[ 20 ];
				fieldSizes = new byte[ 10 ];
				fieldValues = new short[ 10 ];
			}

			int i = 1 << 15;
			for ( int j = 0 ; j < 4 ; j++ )
			{
				flg[ j + 16 ] = ( flags & i ) != 0;
				i >>= 1;
			}
			final int subCount = flags & 0xfff;

			for ( int i2 = 0 ; i2 < 16 ; i2++ )
			{
				int bit = 1 << i2;
				flg[ i2 ] = ( toggles & bit ) >> i2 == 0;
			}

			// flg[0~2] tell whether a group of fields is present (two fields, then four and four),
			// flg[5] onwards whether each field of a present group is stored as a short
			int offset = 5;
			int index = 0;

			// Size bits come from flg[5] on only for present groups, so an absent group shifts
			// later bits down. With groups 0 and 2 present, fields 6~9 use flg[7~10].
			for ( int k = 0 ; k < 3 ; k++ )
			{
				for ( int k2 = 0 ; k2 < ( k == 0 ? 2 : 4 ) ; k2++ )
					fieldSizes[ index++ ] = flg[ k ] ? flg[ offset++ ] ? (byte) 2 : (byte) 1 : 0;
			}

			final ImageSprite[] subs = new ImageSprite[ subCount ];
			for ( i = 0 ; i < subCount ; i++ )
				subs[ i ] = new ImageSprite( );
			ImageSprite.setSheet( subs , key );
			for ( i = 0 ; i < subCount ; i++ )
			{
				offset = 0;

				// each field is stored for all sprites one after another
				for ( int k0 = 0 ; k0 < fieldValues.length ; k0++ )
				{
					int k = 0;
					int val = 0;

					if ( ( k = fieldSizes[ k0 ] - 1 ) < 0 )
					{
						// absent field
						fieldValues[ k0 ] = (short) val;
						continue;
					}

					// off is sprite i's entry in this field's column, and offset then jumps to the
					// next column. With 3 sprites and byte fields starting at 0, sprite 1 reads 1
					// and the next column starts at 3.
					int off = offset + ( i << k );

					if ( k == 0 )
					{
						val = buffer[ off ];

						// fields 0, 1, 6 and 7 are signed
						if ( k0 > 1 && k0 != 6 && k0 != 7 )val &= 0xff;
					}
					else
						val = ( ( ( buffer[ off ] & 0xff ) ) << 8 ) | ( ( buffer[ off + 1 ] & 0xff ) );

					offset = off + ( ( subCount - i ) << k );

					// Two-byte values above 0x7FFF turn negative in this cast.
					fieldValues[ k0 ] = (short) val;
				}
				// The same array is refilled for the next sprite.
				subs[ i ].load(
					fieldValues
				);
			}
			return subs;
		}
		catch ( Exception ex )
		{
			return null;
		}
	}

	public static Image makeImage(
		byte[] dat ,
		int ofs , int len )
	{
		return Image.createImage(
			 dat , ofs , len );
	}
	
	public static Image loadImage( int loadID ){
		
		return loadImageResource( loadID );
	}


	private static final SpriteBank2 reader = new SpriteBank2( );

	public static Image loadImageResource( int loadID )
	{
		return reader.getImage( loadID, null );
	}

	private static int position;

	/**
	 * Swaps the bytes that follow the PLTE chunk header of the PNG stored in
	 * src at offset with the contents of buffer
	 * @param src
	 * @param offset
	 * @param buffer
	 */
	public static void swapChunkData( byte[] src, int offset , byte[] buffer )
	{
		if (buffer == null)return;
		byte[] b = src;
		DataInputStream is = wrapStream( src, offset, src.length - offset );
		
		try
		{
			// skip the PNG signature
			is.skipBytes( position = 8 );
			int len = -1;
			for ( ; ; )
			{
				
				int chunkLength = is.readInt( );
				int chunkType = is.readInt( );
				// position counts bytes from offset, so after a header it points at that chunk's
				// data.
				position += 8;
				if ( 0x504C5445 == chunkType )// PLTE
				{
					len = chunkLength;
					break;
				}
				if ( 0x49454E44 == chunkType )// IEND
					break;
				is.skipBytes( chunkLength + 4 );//skip the chunk data and its CRC
				position += chunkLength + 4;
			}
			
			// The old bytes land in buffer, so a second call with the same buffer restores the
			// image. Without a PLTE chunk, nothing changes.
			if (len != -1)
			{
				for (int i = 0 ; i < buffer.length ; i++ )
				{
					byte v = b[ position + offset + i ];
					b[ position + offset + i] = buffer[ i ];
					buffer[ i ] = v;
				}
			}
		}
		catch ( Exception ex )
		{
		}
	}

	public static byte[] readBytes( int idx )
	{
		return reader.getBytes( idx );
	}

	public static DataInputStream openStream( int idx )
	{
		DataInputStream is = reader.openStream( idx );
		if ( is.markSupported( ) )
			is.mark( 0 );
		return is;
	}
	
	public static byte readByte( int idx ){

		return reader.getKind(idx);
	}
	
	public static int readInt( int idx ){

		return reader.getSize( idx );
	}

	public static void reset( )
	{
		reader.reset( );
	}
	
	public static SpriteBank getEntry( int idx ){
		
		return SpriteBank.load( idx );
	}

	public static DataInputStream wrapStream( byte[] b, int offset, int length )
	{
		return new DataInputStream(
			new ByteArrayInputStream(
				b, offset, length ) );
	}

}
