package game.field;

public class Point2F {

	public float x = 0f;
	public float y = 0f;

	public Point2F() {
		super();
	}

	public Point2F(float xCoord, float yCoord) {
		x = xCoord;
		y = yCoord;
	}

	public Point2F(Point2F fromPoint) {
		x = fromPoint.x;
		y = fromPoint.y;
	}

	public void setFrom(Point2F pt) {
		setCoordinates(pt.x, pt.y);
	}

	public void setCoordinates(float nx, float ny) {
		x = nx;
		y = ny;
	}

	public Point2F(double xCoord, double yCoord) {
		x = (new Float(xCoord)).floatValue();
		y = (new Float(yCoord)).floatValue();
	}

	/**
	 * Compares the x, y values
	 * @return boolean
	 * @param anotherPoint Point2F
	 */
	public boolean isSameAs(Point2F anotherPoint) {
		if (anotherPoint==null) return false;
		return anotherPoint.x == x && anotherPoint.y == y;
	}

	/**
	 * Compares the x, y values
	 * @param anotherPoint Point2F
	 * @return boolean
	 */
	public boolean isNear(Point2F anotherPoint) {
		if ((Math.abs(anotherPoint.x - x) < 0.4) && (Math.abs(anotherPoint.y - y) < 0.4))
			return true;
		else
			return false;
	}

	public float distanceTo(Point2F anotherPoint) {
		if (anotherPoint == null) {
      return 0f;
    } else {
		    float result = (Math.abs(x - anotherPoint.x)
		                    * Math.abs(x - anotherPoint.x) + Math.abs(y - anotherPoint.y)
		                    * Math.abs(y - anotherPoint.y));
		    if (result == 0f) return 0f;
			return (float) Math.sqrt(result);
		}
	}

	/**
	 * Returns PI plus the atan2 angle of this point relative to the given point.
	 * @return double (radians)
	 * @param aPoint Point2F
	 */
	public double angleTo(Point2F aPoint) {
		Point2F relativePoint = minus(aPoint);
		Double xCoord = new Double(new Float(relativePoint.x).doubleValue());
		Double yCoord = new Double(new Float(relativePoint.y).doubleValue());
		return Math.PI + Math.atan2(yCoord.doubleValue(), xCoord.doubleValue());
	}

	public Point2F offsetByAngle(Point2F fromCenter, double angle) {
		float distance = fromCenter.distanceTo(this);
		double currentAngle = fromCenter.angleTo(this);
		float xEnd = (float) Math.cos(currentAngle - angle) * distance;
		float yEnd = (float) Math.sin(currentAngle - angle) * distance;
		return new Point2F(fromCenter.x + xEnd, fromCenter.y + yEnd);
	}

	/**
	 * Creates a new point with current values minus another point values.
	 * @return Point2F
	 * @param anotherPoint Point2F (a null does nothing)
	 */
	public Point2F minus(Point2F anotherPoint) {
		return (anotherPoint == null) ? new Point2F(x, y) : new Point2F(x - anotherPoint.x, y - anotherPoint.y);
	}

	/**
	 * Adds the current values to another point values to create a third point.
	 * @return Point2F
	 * @param anotherPoint Point2F (if null, same point is returned)
	 */
	public Point2F plus(Point2F anotherPoint) {
		return (anotherPoint == null) ? new Point2F(x, y) : new Point2F(x + anotherPoint.x, y + anotherPoint.y);
	}

	/**
	 * Multiplies the current value by the x and y of another point,
	 * creating a new point.
	 * @return Point2F
	 * @param anotherPoint Point2F
	 */
	public Point2F multiply(Point2F anotherPoint) {
		if (anotherPoint == null) {
			return new Point2F(0f,0f);
		} else {
			return new Point2F(x * anotherPoint.x, y * anotherPoint.y);
		}
	}


    public Point2F scaled(float scale) {
        return new Point2F(x*scale, y*scale);
    }

    public Point2F translated(float aX, float aY) {
        return new Point2F(x+aX, y+aY);
    }

	public Point2F addPoint(Point2F translationPoint) {
		return new Point2F(translationPoint.x + x, translationPoint.y + y);
	}

	public boolean isZero() {
		if ((x == 0f) && (y == 0f)) return true;
		return false;
	}

	public Point2F midpoint(Point2F aPoint) {
		return new Point2F((x + aPoint.x) / 2f, (y + aPoint.y) / 2f);
	}

	public String toString() {
		StringBuffer aBuffer = (new StringBuffer("x=")).append(Float.toString(x)).append(" y=").append(Float.toString(y));
		return aBuffer.toString();
	}
}
