/*
 * Integer fixed-point helpers with 10 fractional bits, where 1024 is 1.0. They cover table sine
 * and cosine for whole degrees, square root, point rotation, line normals, side-of-line tests,
 * squared distance to a line and approximate vector angles. Every method is static, and the only
 * shared state is the sine table.
 */
package unnamed;

public final class FixedMath {

    // sin(0..90 degrees) in 22.10 fixed point
    public static final long[] sinTable = new long[] {
        0, 0x12, 0x24, 0x36, 0x47, 0x59,
        0x6b, 0x7d, 0x8f, 0xa0, 0xb2,
        0xc3, 0xd5, 0xe6, 0xf8,
        0x109, 0x11a, 0x12b, 0x13c,
        0x14d, 0x15e, 0x16f, 0x180,
        0x190, 0x1a0, 0x1b1, 0x1c1,
        0x1d1, 0x1e1, 0x1f0, 0x200,
        0x20f, 0x21f, 0x22e, 0x23d,
        0x24b, 0x25a, 0x268, 0x276,
        0x284, 0x292, 0x2a0, 0x2ad,
        0x2ba, 0x2c7, 0x2d4, 0x2e1,
        0x2ed, 0x2f9, 0x305, 0x310,
        0x31c, 0x327, 0x332, 0x33c,
        0x347, 0x351, 0x35b, 0x364,
        0x36e, 0x377, 0x380, 0x388,
        0x390, 0x398, 0x3a0, 0x3a7,
        0x3af, 0x3b5, 0x3bc, 0x3c2,
        0x3c8, 0x3ce, 0x3d3, 0x3d8,
        0x3dd, 0x3e2, 0x3e6, 0x3ea,
        0x3ed, 0x3f0, 0x3f3, 0x3f6,
        0x3f8, 0x3fa, 0x3fc, 0x3fe,
        0x3ff, 0x3ff, 0x400, 0x400
    };

    /**
     * Newton steps on y << 20 converge to sqrt(y) * 1024, and shifting right by 5 gives the
     * fixed-point root of a fixed-point input, so 4096 (4.0) gives 2048 (2.0); zero returns early
     * before any division by rootY.
     */
    public static long sqrt( long y )
    {
        if( y == 0L ) return 0;

        // For y of at least 1, y << 10 lies at or above sqrt(y << 20), so the iteration starts
        // above the root and moves down.
        long x = y << 10;
        long rootY;
        // stops once a step no longer falls: integer Newton steps can swing between two neighbours
        for( rootY = x + 1; x < rootY; )
        {
            rootY = x;
            long yDiv = ((y << 10) << 10) / rootY;
            yDiv += rootY;
            yDiv >>= 1;

            x = yDiv;
        }

        return (rootY >> 5);
    }

    public static long square( long a )
    {
        // Fixed-point multiply of a by itself: 1536 (1.5) gives 2304 (2.25).
        return (a * a) >> 10;
    }

    /**
     * The normal is perpendicular to p1→p2 and is turned so that its dot product with p3 - p1 is
     * not negative, that is, toward p3's side; if p3 is on the line, the (y2 - y1, x1 - x2) form
     * is kept.
     */
    public static long[] lineNormal( long x1, long y1, long x2, long y2, long x3, long y3 )
    {
        long[] normal = new long[] { y2 - y1, x1 - x2 };
        if( ((y3-y1)*(x2-x1)) > ((x3-x1)*(y2-y1)) )
        {
            normal[0] = y1 - y2;
            normal[1] = x2 - x1;
        }

        return normalize( normal[0], normal[1] );
    }

    /**
     * Drops the fractional bits before squaring to keep products small, so the sqrt of the sum >>
     * 10 is the integer length; (300<<10, 400<<10) gives length 499 and returns (615, 820), about
     * (0.6, 0.8).
     */
    private static long[ /* 2 */ ] normalize( long dX, long dY )
    {
        long[ /* 2 */ ] result = new long[] { 0L, 0L };

        long dXTemp = dX >> 10;
        long dYTemp = dY >> 10;
        result[1] = FixedMath.sqrt( ((dXTemp * dXTemp)+(dYTemp * dYTemp)) >> 10 );
        // When the shifted squared length is 0, as for (3<<10, 4<<10), whose sum 25 shifts to 0,
        // the integer parts are returned unscaled.
        if( result[1] == 0L )
        {
            result[0] = dXTemp;
            result[1] = dYTemp;
            return result;
        }
        else
        {
            result[0] = (dXTemp << 10) / result[1];
            result[1] = (dYTemp << 10) / result[1];
        }

        return result;
    }

    /**
     * Returns a point on the line through p2 and p3, derived from p1; nearly vertical lines (|x2 -
     * x3| under one unit) give (x2, y1), and nearly horizontal ones give (x1, y2).
     */
    private static long[] projectOntoLine( long x1, long y1, long x2, long y2, long x3, long y3 )
    {
        long[] point = new long[] { 0L, 0L };
        long yInter = 0L, m2, b1, b2;

        if( Math.abs( x2 - x3 ) < 1024 )
        {
            point[0] = x2;
            point[1] = y1;
        }
        else if( Math.abs( y2 - y3 ) < 1024 )
        {
            point[0] = x1;
            point[1] = y2;
        }
        else
        {
            m2 = (y3 - y2) << 10;
            m2 = m2 / (x3 - x2);
            // A slope that truncates to zero is handled like the horizontal case.
            if( m2 == 0 )
            {
                point[0] = x1;
                point[1] = y2;
                return point;
            }

            b1 = (x1 << 10) / m2;
            b2 = b1 + ((m2 * x2) >> 10);

            yInter = ((y1 - y2) + b2);
            point[0] = (m2 * yInter) >> 10;
            point[0] = (point[0] << 10) / (((m2 * m2) >> 10) + 1024);
            // The y is read off the line through p2 with slope m2 at the computed x, so the point
            // lies on that line.
            point[1] = y2 + ((m2 * (point[0] - x2)) >> 10);
        }

        return point;
    }

    /**
     * Returns 1 when y1 is greater than the projected y, -1 when smaller, and 0 when equal or when
     * x2 equals x3.
     */
    public static int sideOfLine( long x1, long y1, long x2, long y2, long x3, long y3 )
    {
        if( x2 == x3 ) return 0;

        long[] inter = projectOntoLine( x1, y1, x2, y2, x3, y3 );
        if( y1 > inter[1] ) return 1;
        else if( y1 < inter[1] ) return -1;
        else return 0;
    }

    /**
     * Same test, but it returns 0 unless x3 exceeds x2 by more than 3000.
     */
    public static int sideOfLineBeyond( long x1, long y1, long x2, long y2, long x3, long y3 )
    {
        if( x2 >= (x3 - 3000) ) return 0;

        long[] inter = projectOntoLine( x1, y1, x2, y2, x3, y3 );
        if( y1 > inter[1] ) return 1;
        else if( y1 < inter[1] ) return -1;
        else return 0;
    }

    /**
     * Rotates (x, y) by angle degrees about the origin point; (2048, 0) turned by 90 about (0, 0)
     * gives (0, 2048), since cos 90 is 0 and sin 90 is 1024.
     */
    public static long[] rotatePoint( long x, long y, int angle, long originX, long originY )
    {
        long[] result = new long[]{ 0, 0 };
        result[0] = ((((x - originX) * cosFixed( angle )) - ((y - originY) * sinFixed( angle ))) >> 10);
        result[1] = ((((y - originY) * cosFixed( angle )) + ((x - originX) * sinFixed( angle ))) >> 10);
        result[0] += originX;
        result[1] += originY;
        return result;
    }

    /**
     * Takes whole degrees only; the table covers 0 to 90 and the other ranges reflect it, so sin
     * 120 reads entry 60 and sin -150 is minus entry 30.
     */
    public static long sinFixed( int angle )
    {
        long result = 0L;

        if( 0 <= angle && angle <= 90 )
        {
            result = sinTable[angle];
        }
        else if( -90 <= angle && angle < 0 )
        {
            result = -(sinTable[-angle]);
        }
        else if( 90 < angle && angle <= 180 )
        {
            result = sinTable[180 - angle];
        }
        else if( -180 <= angle && angle < -90 )
        {
            result = -(sinTable[180 + angle]);
        }
        else
        {
            // Angles beyond ±180 are shifted by 360 and the call recurs: 270 becomes -90 and gives
            // -1024, and -270 becomes 90 and gives 1024.
            if( angle > 180 ) while( angle > 180 ) angle -= 360;
            else if( angle < 180 ) while( angle < 0 ) angle += 360;
            else System.out.println( "CAN'T COMPUTE sin(" + angle + ")" );

            result = sinFixed( angle );
        }

        return result;
    }

    public static long cosFixed( int angle )
    {
        // cos a = sin(90 + a), so cos 0 reads sin 90 = 1024.
        return sinFixed( 90 + angle );
    }

    /**
     * Approximates the direction of p1→p2 in whole degrees from the ratio (x - |y|)/(x + |y|)
     * rather than an arctangent; a vertical vector returns 90 whatever its sign, as do identical
     * points, and a horizontal one returns 0.
     */
    public static int angleDegrees( long x1, long y1, long x2, long y2 )
    {
        long x = x2 - x1;
        long y = y2 - y1;
        long quarterPi = 804;
        long threeQuarterPi = quarterPi * 3;

        long absY = Math.abs( y );

        long angle = 0;

        if( x == 0 ) return 90;
        else if( y == 0 ) return 0;

        if( x > 0 )
        {
            angle = (quarterPi - (quarterPi * (((x - absY) << 10) / (x + absY))));
        }
        else
        {
            angle =  (threeQuarterPi - (quarterPi * (((x + absY) << 10) / (absY - x))));
        }

        // Worked case: x = y = 1024 makes the ratio 0 and angle 804; then 804 * 180 / 3217 = 44
        // and 44 >> 10 = 0, and the y ≥ 0 branch adds 45, giving 45; (2048, 1024) gives 30.
        angle = (angle * 180) / 3217;
        angle >>= 10;
        if( x >= 0 )
        {
            if( y < 0 ) angle = (-angle) - 45;
            else angle += 45;
        }
        else
        {
            if( y < 0 ) angle = (-angle) + 45;
            else angle = angle - 45;
        }

        return (int)angle;
    }

    /**
     * Same approximation with x folded to |x|, so a left-pointing vector gives the same angle as
     * its mirror: (-1024, 1024) and (1024, 1024) both give 45.
     */
    public static int angleDegreesAbs( long x1, long y1, long x2, long y2 )
    {
        long x = x2 - x1;
        long y = y2 - y1;
        long quarterPi = 804;
        long threeQuarterPi = quarterPi * 3;

        long absY = Math.abs( y );

        long angle = 0;

        x = x < 0 ? Math.abs( x ) : x;

        if( x == 0 ) return 90;
        else if( y == 0 ) return 0;

        if( x > 0 )
        {
            angle = (quarterPi - (quarterPi * (((x - absY) << 10) / (x + absY))));
        }
        else
        {
            angle =  (threeQuarterPi - (quarterPi * (((x + absY) << 10) / (absY - x))));
        }

        angle = (angle * 180) / 3217;
        angle >>= 10;
        if( x >= 0 )
        {
            if( y < 0 ) angle = (-angle) - 45;
            else angle += 45;
        }
        else
        {
            if( y < 0 ) angle = (-angle) + 45;
            else angle = angle - 45;
        }

        return (int)angle;
    }

    /**
     * Squared perpendicular distance from p1 to the line through p2 and p3, computed as (m(x1 -
     * x2) - (y1 - y2))² / (m² + 1); near-vertical and near-horizontal lines use the squared x or y
     * gap. For the line (0,0)-(2048,2048) and the point (0,2048) it gives 2048, that is 2.0.
     */
    public static long distanceToLineSquared( long x1, long y1, long x2, long y2, long x3, long y3 )
    {
        long m2, b1, b2;

        long y = 0;
        if( Math.abs( x2 - x3 ) < 1024 )
        {
            y = (x2 - x1) * (x2 - x1);
            y >>= 10;
        }
        else if( Math.abs( y2 - y3 ) < 1024 )
        {
            y = (y2 - y1) * (y2 - y1);
            y >>= 10;
        }
        else
        {
            m2 = (y3 - y2) << 10;
            m2 /= (x3 - x2);

            b1 = (m2 * (x1 - x2)) >> 10;
            b2 = b1 - y1 + y2;

            y = (b2 * b2) >> 10;
            y = (y << 10) / (((m2 * m2) >> 10) + 1024);
        }

        return y;
    }

    public static int toInt( long fixed )
    {
        // The cast binds before the shift, so the long is narrowed to int first; the shift rounds
        // toward minus infinity, so -1536 gives -2.
        return (int)fixed >> 10;
    }
}
