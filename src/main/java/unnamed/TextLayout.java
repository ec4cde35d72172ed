package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Organizes text into lines of a maximum width, continuing on a new line
 * when the text doesn't fit.
 * <p>
 * The lines have no padding/margin between them.
 * <p>
 * Lines are composed of words. Words are sequences of characters separated
 * by delimiters. A line is broken at the last delimiter that fits; a space
 * at the break or at the beginning of a line is not drawn, other delimiters
 * stay at the end of the line.
 */
public final class TextLayout
{

	/**
	 * Default word delimiters.
	 */
	private static final char[] defaultBreaks =
	{
		' ' ,
		'@' , '-'
	};

	/**
	 * Canvas the text renderer is created from.
	 */
	private BaseCanvas owner;

	/**
	 * Text for creating lines.
	 */
	private String text;

	/**
	 * items are substring ranges, each pair of integers is a line; first
	 * integer is the index at the first char in a line and the second the
	 * number of chars in the line
	 */
	private short[] lineRanges;

	/**
	 * the characters that determine word separation
	 */
	private char[] delimiters;

	/**
	 * maximum width for each line
	 */
	private int maxWidth;

	/**
	 * Renderer used for measuring and drawing the text
	 */
	private TextRenderer measurer;

	/**
	 * Height each line; taken from TextRenderer.getHeight() method
	 */
	private int lineHeight;

	public TextLayout( BaseCanvas owner )
	{
		this.owner = owner;
		reset( );
	}

	public final void draw(
		Graphics g , int startX , int startY , int alignment )
	{

		// Check that contents aren't null
		if ( text == null )return;

		// The anchor moves to the middle or right edge of the layout width: maxWidth 100 centered
		// adds 50.
		startX += ( alignment & Graphics.HCENTER ) == Graphics.HCENTER ? maxWidth >> 1
			: ( alignment & Graphics.RIGHT ) == Graphics.RIGHT ? maxWidth : 0;

		// Get vertical clipping bounds
		final int clipTop = g.getClipY( ), clipHeight = g.getClipHeight( );
		final int clipBottom = clipTop + clipHeight;

		// Skip lines that are outside from clipping region
		final int h = lineHeight;
		int y = startY;
		int lineIndex = 0;
		if ( startY < clipTop )
		{
			lineIndex = ( clipTop - startY ) / h;
			y = startY + lineIndex * h;
		}
		lineIndex = lineIndex << 1;

		// Loop for all lines and break if we're already below the clipping
		// region
		short[] lr = lineRanges;
		for ( int i = lineIndex , numIter = lr.length ; i < numIter && y <= clipBottom ;
			i += 2 , y += h )
		{
			final short startLine = lr[ i ];
			final short lineLength = lr[ i + 1 ];
			// Empty lines draw nothing but still advance y.
			if ( lineLength > 0 )
			{
				TextRenderer.copyToCharBuffer( text , startLine , lineLength );
				measurer.drawText(
					g ,
					TextRenderer.charBuffer , 0 , lineLength ,
					startX , y ,
					alignment
					);
			}
		}
	}

	/**
	 * Prepare and cut text into lines
	 */
	public final int layout(
		String txt , int maxWidth )
	{
		TextRenderer f = new TextRenderer( owner.renderer );
		this.text = txt;
		this.maxWidth = maxWidth;

		final String tx = this.text;
		final int max = this.maxWidth;
		final int txtLength = tx.length( );

		this.measurer = f;
		this.lineHeight = measurer.getHeight( );

		// The first pass counts the lines, the second one fills the
		// start/length pairs
		short[] pair = null;

		// Both passes run the same logic, so the counted size matches the filled pairs.
		for ( int counting = 0 ; counting < 2 ; counting++ )
		{
			int count = 0;
			int wordEnd;
			// whether the separator at wordEnd is skipped instead of drawn
			boolean skipSeparator;
			int separatorLength;

			for ( int lineStart = 0 ; lineStart < txtLength ;
				lineStart = wordEnd + ( skipSeparator ? separatorLength : 0 ) )
			{
				wordEnd = lineStart;
				skipSeparator = false;
				separatorLength = 1;

				// Add characters until the line is full or the string ends
				int elemWidth;
				// Width is the sum of single-character widths. wordEnd stops at the first
				// character that doesn't fit.
				for ( int lineWidth = 0 ; lineWidth <= max && wordEnd < txtLength ;
					lineWidth += elemWidth , wordEnd++ )
				{
					char charAt = tx.charAt( wordEnd );

					// Only one leading space is dropped; a second one is measured and drawn.
					if ( lineStart == wordEnd && charAt == ' ' )
					{
						// Skip a space at the beginning of the line
						lineStart++;
						if ( ++wordEnd >= txtLength )break;
						charAt = tx.charAt( wordEnd );
					}

					if ( charAt == '\n' || charAt == '\r' )
					{
						// A newline ends the line immediately
						separatorLength = 1;

						// CRLF counts as one line break.
						if ( charAt == '\r' && wordEnd + 1 < txtLength
							&& tx.charAt( wordEnd + 1 ) == '\n' )separatorLength = 2;
						skipSeparator = true;
						break;
					}

					TextRenderer.ensureCharBuffer( 1 );
					TextRenderer.charBuffer[ 0 ] = charAt;
					elemWidth = measurer.getTextWidth( TextRenderer.charBuffer , 0 , 1 );

					// Check whether this exceeds line width
					if ( lineWidth + elemWidth > max )break;
				}

				// The line didn't fit; try to break it at the last delimiter
				if ( !skipSeparator && wordEnd < txtLength )
				{
					int bestBreak = -1;

					for ( int last = 0 ; last < delimiters.length ; last++ )
					{
						final char delimiter = delimiters[ last ];

						// Find the last delimiter after the line start
						int minPos = lineStart + 1;
						int pos = -1;

						for ( int t = wordEnd ; t >= minPos ; t-- )
							if ( tx.charAt( t ) == delimiter )
							{
								pos = t;
								break;
							}

						// A '-' followed by a digit is a minus sign, not a
						// delimiter
						if ( bestBreak < pos && ( delimiter != '-' || pos + 1 >= txtLength
							|| !Character.isDigit( tx.charAt( pos + 1 ) ) ) ) bestBreak = pos;
					}

					// Check whether a good separator was found
					if ( bestBreak != -1 && bestBreak > lineStart && bestBreak < wordEnd )
					{
						wordEnd = bestBreak;

						// A space is omitted, other delimiters stay on the line
						if ( tx.charAt( bestBreak ) == ' ' )skipSeparator = true;
						else
						{
							wordEnd++;
							skipSeparator = false;
						}
					}
				}

				// A character wider than the line still takes a line of its own
				if ( !skipSeparator && wordEnd == lineStart && wordEnd < txtLength )wordEnd++;

				// Add the line
				if ( pair != null )
				{
					// Offsets and lengths are shorts, so text must stay under 32768 characters.
					pair[ count ] = (short) lineStart;
					pair[ count + 1 ] = (short) ( wordEnd - lineStart );
				}
				count += 2;
			}
			if ( pair == null )pair = new short[ count ];
		}

		this.lineRanges = pair;

		return this.getLineCount( );
	}

	public final int getLineCount( )
	{
		return lineRanges.length >> 1;
	}

	public final int getMaxWidth( )
	{
		return maxWidth;
	}

	/**
	 * Set the delimiter characters that split the text into words
	 */
	public final void setDelimiters( char[] delimiters )
	{
		this.delimiters = delimiters;
	}

	/**
	 * Leaves no lines, and draw returns early since text is null.
	 */
	public final void reset( )
	{
		text = null;

		lineHeight = 0;
		maxWidth = 0;
		measurer = null;

		lineRanges = new short[ 0 ];
		delimiters = defaultBreaks;
	}
}
