package com.raldeza.fruitface;

/**
 *         Represents a line segment between two coordinates.
 */
class PointSegment {
    final FaceRecord        owner;
    /** first point */
    public double[]         start;
    /** last point */
    public double[]         end;
    /** Line segment angle */
    public double           angle;
    /** Length of the line segment */
    public double           length;

    /**
     * Creates an object from start and end int coordinates.
     * 
     * @param owner
     *            Owning face record
     * @param newStart
     *            Start coordinates
     * @param newEnd
     *            End coordinates
     */
    public PointSegment( FaceRecord owner, int[] newStart, int[] newEnd ) {
        this.owner = owner;
        start = new double[] { 0, 0 };
        end = new double[] { 0, 0 };
        if( newStart.length != 2 || newEnd.length != 2 ) {
            throw new IllegalArgumentException( "Invalid array size for setting coordinates." );
        }

        // Convert the ints into doubles
        for( int i = 0; i < 2; i++ ) {
            start[i] = newStart[i];
            end[i] = newEnd[i];
        }// end for

        // Angle in radians of the direction from end to start, in (-pi, pi]. Example: start (0,0),
        // end (1,1) gives atan2(-1,-1) = -3pi/4.
        angle = Math.atan2( start[1] - end[1], start[0] - end[0] );

        // Euclidean distance. Example: (0,0) to (3,4) gives 5.
        length = Math.sqrt( Math.pow( end[1] - start[1], 2 ) + Math.pow( end[0] - start[0], 2 ) );
    }// end PointSegment()
}
