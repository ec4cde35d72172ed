/*
 * Represents a wall or a ray as a segment between two integer points, and caches values derived
 * from them: the heading from start to end in degrees, a unit direction, a unit normal that can be
 * tilted, the midpoint, and a tip 30 units out along the normal whose angle from the midpoint is
 * kept in side. Whenever the endpoints change, update must run so the cached values match;
 * setPoints and translate call it themselves. The static intersect finds where two segments cross,
 * orientation classifies a point against a segment, and computeSteerAngle reflects a ray's
 * direction off a wall's normal to get a new angle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Collider
{
	public Point start, end;
	private Point mid, tip;
	private Vector2 direction, normal;
	public int side, heading;
	private boolean withOffset;

	public Collider( )
	{
		start = new Point( );
		end = new Point( );
		mid = new Point( );
		tip = new Point( );
		direction = new Vector2( );
		normal = new Vector2( );
		side = heading = 0;

		// Every collider built here tilts its normal in update; only the copy constructor and
		// copyFrom carry over another value.
		withOffset = true;

		reset( );
	}

	public Collider( Collider e )
	{
		// Each point and vector is a new object, so later changes to e never reach this copy.
		start = new Point( e.start );
		end = new Point( e.end );
		mid = new Point( e.mid );
		tip = new Point( e.tip );
		direction = new Vector2( e.direction );
		normal = new Vector2( e.normal );

		heading = e.heading;
		side = e.side;
		withOffset = e.withOffset;
	}

	public final void clear( )
	{
		// After this, reset, update, setPoints and copyFrom must not be called, because they
		// dereference these fields.
		start = end = mid = tip = null;
		normal = null;

	}

	public final void reset( )
	{
		start.reset( );
		end.reset( );
		mid.reset( );
		tip.reset( );
		direction.reset( );
		normal.reset( );
	}

	public final void setPoints( int sX , int sY , int eX , int eY )
	{
		start.set( sX , sY );
		end.set( eX , eY );
		update( );
	}

	public final void copyFrom( Collider e )
	{
		// Copies into the existing objects rather than sharing e's, so the two colliders stay
		// independent.
		start.copyFrom( e.start );
		end.copyFrom( e.end );
		mid.copyFrom( e.mid );
		tip.copyFrom( e.tip );
		direction.set( e.direction );
		normal.set( e.normal );
		side = e.side;
		heading = e.heading;
		withOffset = e.withOffset;
	}

	public final void translate(
		int tX , int tY )
	{
		start.x += tX;
		start.y += tY;

		end.x += tX;
		end.y += tY;
		update( );
	}

	/**
	 * Intersection point of the two segments, or (-1, -1) if they don't cross
	 */
	public static Point intersect(
		Collider where , Collider col0 )
	{
		// the segment parameters are fixed point with 4096 as 1.0

		Point result = new Point( );
		Point _col0 = new Point( );
		result.set( -1 , -1 );

		Point _where = new Point( );
		_where.set( -1 , -1 );

		// Denominator of the two segment parameters: the cross product of the two directions, with
		// one factor in fixed point, so the quotients below come out in fixed point.
		int tmp = ( col0.end.y - col0.start.y ) * FixedMath.fromInt( where.end.x - where.start.x )
			- ( col0.end.x - col0.start.x ) * FixedMath.fromInt( where.end.y - where.start.y );
		// In the parallel case _where stays (-1, -1), which fails the range check below, so the
		// result is (-1, -1).
		if ( tmp == 0 )
		{
			// parallel segments
			_col0.copyFrom( _where );
		}
		else
		{
			// x is the numerator of the parameter along where, and y the numerator of the
			// parameter along col0.
			int x = ( col0.end.x - col0.start.x ) * FixedMath.fromInt( where.start.y - col0.start.y )
				- ( col0.end.y - col0.start.y ) * FixedMath.fromInt( where.start.x - col0.start.x );
			int y = ( where.end.x - where.start.x ) * FixedMath.fromInt( where.start.y - col0.start.y )
				- ( where.end.y - where.start.y ) * FixedMath.fromInt( where.start.x - col0.start.x );

			_where.x = FixedMath.div( x , tmp );
			_where.y = FixedMath.div( y , tmp );
			_col0.copyFrom( _where );
		}

		// Both parameters must lie in 0..4096 (endpoints included), so the point is on both
		// segments and not only on their lines.
		if ( ( _col0.x < 0 || _col0.x > 4096 )
			|| ( _col0.y < 0 || _col0.y > 4096 ) )return result;

		// Only the parameter along where is used. For example, 2048 on a segment from (0,0) to
		// (10,0) gives x = 0 + 5.
		result.x = where.start.x + FixedMath.toInt( _col0.x * ( where.end.x - where.start.x ) );
		result.y = where.start.y + FixedMath.toInt( _col0.x * ( where.end.y - where.start.y ) );

		return result;
	}

	/**
	 * Side of the point q relative to the line p1->p2: -1, 1, or 0 when it
	 * lies on the segment
	 */
	private static int orientation( int p1x , int p1y , int p2x , int p2y , int qx , int qy )
	{
		int ax = p2x - p1x, ay = p2y - p1y;
		int bx = qx - p1x, by = qy - p1y;
		// det is the cross product of p1->p2 and p1->q; its sign picks the side. For p1=(0,0),
		// p2=(1,0), q=(0,1) it is -1.
		int det = bx * ay - by * ax;

		if ( det == 0 ) {
			// For collinear points: -1 before p1, 1 past p2, 0 between them, endpoints included.
			// With p2=(4,0): q=(6,0) gives 8 and so 1, q=(2,0) gives -8 and so 0, and q=(-1,0)
			// gives -4 and so -1.
			if ( ( det = bx * ax + by * ay ) > 0 ) {
				if ( ( det = ( bx - ax ) * ax + ( by - ay ) * ay ) < 0 ) {
					det = 0;
				}
			}
		}
		return det < 0 ? -1 : det > 0 ? 1 : 0;
	}

	public final int sideOfCoords(
		int pX , int pY )
	{
		return orientation( start.x , start.y , end.x , end.y, pX, pY );
	}
	
	public final int sideOfPoint( Point p )
	{
		return orientation( start.x , start.y , end.x , end.y, p.x, p.y );
	}

	public final void update( )
	{
		heading = angleBetween( start , end );

		normal.x = FixedMath.fromInt( start.y - end.y );
		normal.y = FixedMath.fromInt( -( start.x - end.x ) );

		// tilt the normal
		if ( withOffset )
		{
			// Changes x and y by different factors, which turns the normal; the normalize call
			// below restores unit length.
			normal.x += FixedMath.multiply( normal.x , FixedMath.sin( FixedMath.fromInt( 90 - 64 ) ) );
			normal.y -= FixedMath.multiply( normal.y , FixedMath.cos( FixedMath.fromInt( 90 - 64 ) ) );
		}

		direction.x = FixedMath.fromInt( end.x - start.x );
		direction.y = FixedMath.fromInt( end.y - start.y );
		direction.normalize( );
		// Both vectors must be unit length before tip is scaled from normal.
		normal.normalize( );
		// The midpoint, found by halving each difference with a shift.
		final int b = ( start.x + ( ( end.x - start.x ) >> 1 ) );
		final int b1 = ( start.y + ( ( end.y - start.y ) >> 1 ) );
		tip.set(
			FixedMath.toInt( 120 / 4 * normal.x ),
			FixedMath.toInt( 120 / 4 * normal.y )
			);

		mid.x = b;
		mid.y = b1;
		tip.x += b;
		tip.y += b1;

		side = angleBetween( mid , tip );
	}

	public final int angle( )
	{
		return angleBetween( start , end );
	}

	/**
	 * Angle of the ray's direction reflected on the wall's normal
	 */
	public static int computeSteerAngle(
		Collider wall , Collider ray )
	{
		// Uses the ray's cached unit direction and the wall's normal, so both must have been
		// refreshed by update.
		Vector2 direction = new Vector2( ray.direction.x , ray.direction.y );
		Vector2 n0 = new Vector2( wall.normal.x , wall.normal.y );
		{
			// reflection: direction - 2 * (direction . normal) * normal
			int dot2 = 2 * ( FixedMath.multiply( direction.x , n0.x )
				+ FixedMath.multiply( direction.y , n0.y ) );
			n0.x = FixedMath.multiply( n0.x , dot2 );
			n0.y = FixedMath.multiply( n0.y , dot2 );
			n0.x = direction.x - n0.x;
			n0.y = direction.y - n0.y;
		}
		// Scaled up so the rounded integer end point keeps enough precision for angle() on the
		// temporary collider.
		n0.x *= 50;
		n0.y *= 50;

		Point p0 = new Point( );
		p0.x = FixedMath.toInt( n0.x );
		p0.y = FixedMath.toInt( n0.y );
		final Collider _col = new Collider( );
		_col.setPoints( 0 , 0 , p0.x , p0.y );
		int sideAng = _col.angle( );

		if ( wall.withOffset )
		{
			// no correction when the wall's normal is close to an axis
			boolean nearAxis = false;
			// side values within 2 degrees of 0, 90, 180, 270 or 360.
			switch ( wall.side )
			{
				case 0:
				case 1:
				case 2:
				case 88:
				case 89:
				case 90:
				case 91:
				case 92:
				case 178:
				case 179:
				case 180:
				case 181:
				case 182:
				case 268:
				case 269:
				case 270:
				case 271:
				case 272:
				case 358:
				case 359:
				case 360:
					nearAxis = true;
					break;
				default:
					break;
			}

			if ( !nearAxis )
			{
				int col1Ang = wall.heading - wall.side;
				if ( col1Ang < 0 )col1Ang += 360;
				else if ( col1Ang >= 360 )col1Ang -= 360;

				int red = 180 - col1Ang;
				int add1 = 124;
				int add2 = 56;
				if ( col1Ang < red )
				{
					add1 = 124;
					add2 = 56;
				}
				else if ( col1Ang > red )
				{
					add1 = 56;
					add2 = 124;
				}

				add1 = FixedMath.fromInt( col1Ang ) / add1;
				add2 = FixedMath.fromInt( red ) / add2;

				// Unwraps sideAng so that v1 measures the signed turn from side. For example, with
				// side 300 the limit becomes 64, so a sideAng of 30 becomes 390 and v1 is 90
				// rather than -270.
				int col0AngPlus = wall.side + ( 90 + 34 );
				if ( col0AngPlus >= 360 )
				{
					col0AngPlus -= 360;
					if ( sideAng <= col0AngPlus )sideAng += 360;
				}
				else
				{
					int col0AngNeg = wall.side - ( 90 + 34 );
					if ( col0AngNeg < 0 )
					{
						col0AngNeg += 360;
						if ( sideAng >= col0AngNeg )sideAng -= 360;
					}
				}

				// Offsets at or below side are scaled by add2, and offsets above it by add1; both
				// are fixed-point ratios.
				int v1 = sideAng - wall.side;
				if ( v1 <= 0 )
					sideAng = wall.side + FixedMath.toInt( v1 * add2 );
				if ( v1 > 0 )
					sideAng = wall.side + FixedMath.toInt( v1 * add1 );
			}

			if ( sideAng >= 360 )sideAng -= 360;
			else if ( sideAng < 0 )sideAng += 360;
		}

		return sideAng;
	}

	/**
	 * Angle in degrees of the vector p1->p2
	 */
	private static int angleBetween( Point p1 , Point p2 )
	{
		int angle = p2.y - p1.y;
		int angle0 = p2.x - p1.x;
		// arctangent of the slope, in fixed point degrees
		int slopeAngle = FixedMath.arctan( (long) ( angle0 == 0 ? 1 : FixedMath.fromInt( angle ) / angle0 ) );

		if ( p2.y < p1.y )
		{
			if ( p2.x > p1.x )angle = -slopeAngle;
			else if ( p2.x < p1.x ) angle = 737280 - slopeAngle;
			else angle = 368640;
		}
		else if ( p2.y > p1.y )
		{
			if ( p2.x > p1.x )angle = 1474560 - slopeAngle;
			else if ( p2.x < p1.x ) angle = 737280 - slopeAngle;
			else angle = 1105920;
		}
		else
		if ( p2.x >= p1.x )angle = 0;
		else angle = 737280;
		
			
        // Wraps the fixed-point angle into 0..1474560 before it is converted to an int.
        if (angle < 0)
        {
            angle += 1474560;
        }
        else if (angle > 1474560)
        {
            angle -= 1474560;
        }

		return FixedMath.toInt( angle );
	}

	public final void draw(
		Graphics g , int offX , int offY )
	{
		// The line is drawn in white, shifted by the view offset.
		g.setColor( 0xFFFFFF );
		BaseCanvas.drawLine(
			g ,
			start.x - offX , start.y - offY ,
			end.x - offX , end.y - offY
			);
	}
}
