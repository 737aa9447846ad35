/*
 * Turns a field coordinate into step text such as "2.5 stps outside Left 40 yd ln", measured from
 * the closest marker in the MarkerList. Both describe methods take the nearest hash-mark entry on
 * one side and scale the gap by the projection's x or y scale. They truncate that gap to the
 * current precision step, then choose a direction word and a side name from the signs of the
 * coordinate and the line. Precision and the four side names are instance state that both methods
 * read.
 */
package game.field;

import app.drill.board.MarkerList;
import app.drill.board.CountEntry;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class YardLineFormatter {

	/**
	 * describeLocation and describePosition treat any precision other than the first three values
	 * as eighths.
	 */
	public static int PRECISION_WHOLE = 0;
	public static int PRECISION_HALF = 1;
	public static int PRECISION_QUARTER = 2;
	public static int PRECISION_EIGHTH = 3;

	public static int SIDE_LEFT = 0;
	public static int SIDE_RIGHT = 1;
	public static int SIDE_VISITOR = 2;
	public static int SIDE_HOME = 3;

	private int precision = PRECISION_QUARTER;

	private String leftName = "Left";
	private String rightName = "Right";
	private String visitorName = "Visitor";
	private String homeName = "Home";

	private MarkerList fieldModel;

	private NumberFormat formatter = new DecimalFormat("#0.0");

	public YardLineFormatter(MarkerList model) {
	  super();
	  fieldModel = model;
	}

	/**
	 * Keeps only entries typed as hash mark A or B on the given side and returns the one closest
	 * in absolute distance. On a tie the earlier entry wins, and the result is null if no entry
	 * qualifies.
	 */
	private CountEntry findNearestLine(int side, float position) {
	  CountEntry nearest = null;
	  float nearestDistance = Float.MAX_VALUE;
	  int lineCount = fieldModel.size();
	  for (int i=0; i<lineCount; i++) {
	    CountEntry candidate = fieldModel.getEntry(i);
	    boolean hash = (candidate.getType()==CountEntry.TYPE_HASH_MARK_A)
	                    |(candidate.getType()==CountEntry.TYPE_HASH_MARK_B);
	    if (hash && candidate.getSide()==side) {
	      float candidateDistance = Math.abs(position - candidate.getPosition());
	      if (candidateDistance < nearestDistance) {
	        nearestDistance = candidateDistance;
	        nearest = candidate;
	      }
	    }
	  }
	  return nearest;
	}

	/**
	 * Describes the position in steps from the nearest yard line.
	 *
	 * @param toInch float
	 * @return String
	 */
	public String describeLocation(float toInch) {
	  String relative = "";

	  CountEntry ourLine = findNearestLine(CountEntry.SIDE_YARD_LINE, toInch);
	  float ourLinePosition = 0f;
	  String ourLineDescription = "";
	  // With no matching line, position 0 and an empty label are used, so the distance is measured
	  // from 0.
	  if (ourLine != null)
	  {
	    ourLinePosition = ourLine.getPosition();
	    ourLineDescription = ourLine.getLabel();
	  }

	  float distance = Math.abs((toInch - ourLinePosition) * fieldModel.getProjection().xScale);
	  float steps = 0f;

	  // Truncates toward zero to a multiple of the increment; at quarter precision a scaled
	  // distance of 2.6 is 10.4 quarters, then 10, then 2.5 steps.
	  if (precision == PRECISION_WHOLE) {
	    steps = (float)(new Float(distance).intValue());
	  } else if (precision == PRECISION_HALF) {
	    float increment = 0.5f;
	    steps = (float)(new Float(distance/increment).intValue()) * increment;
	  } else if (precision == PRECISION_QUARTER) {
	    float increment = 0.25f;
	    steps = (float)(new Float(distance/increment).intValue()) * increment;
	  } else {
	    float increment = 0.125f;
	    steps = (float)(new Float(distance/increment).intValue()) * increment;
	  }
	  String inOut = "on";
	  // Any distance below one increment reads as standing on the line, and the side is named by
	  // the sign of the coordinate, not of the line.
	  if (steps == 0f) {
	    if (toInch < 0f)
	      return "On " + leftName + " " + ourLineDescription + " yd ln";
	    if (toInch > 0f)
	      return "On " + rightName + " " + ourLineDescription + " yd ln";
	    return "On " + ourLineDescription + " yd ln";
	  }
	  // On either side, a point beyond the line, further from 0, is outside, and a point between
	  // the line and 0 is inside. A line at exactly 0 gets no direction word, and its label is
	  // prefixed with "of".
	  if (ourLinePosition < 0f) {
	    if (toInch < ourLinePosition)
	      inOut = "outside";
	    else if (toInch > ourLinePosition)
	      inOut = "inside";
	  } else if (ourLinePosition > 0f) {
	    if (toInch > ourLinePosition)
	      inOut = "outside";
	    else if (toInch < ourLinePosition)
	      inOut = "inside";
	  } else if (ourLinePosition == 0f) {
	    inOut = "";
	    ourLineDescription = "of " + ourLineDescription;
	  }

	  // Only exactly 1 takes the singular, and Float.toString prints it as "1.0".
	  if (steps==1f) {
      relative = steps + " stp " + inOut;
    } else {
	  relative = steps + " stps " + inOut;
	  }

	  if (toInch < 0f) {
	    relative = relative + " " + leftName + " " + ourLineDescription + " yd ln";
	  } else if (toInch > 0f){
	    relative = relative + " " + rightName + " " + ourLineDescription + " yd ln";
	  } else {
	    relative = relative + " " + ourLineDescription + " yd ln";
	  }
	  return relative;
	}

	private String formatHashMark(float hashValue) {
	  // The exact comparison works because 6.25 and 8.75 are exact in binary; any other value
	  // prints with one decimal, so -10 becomes "@-10.0".
	  if (Math.abs(hashValue)==6.25) {
	    return "NCAA";
	  } else if (Math.abs(hashValue)==8.75) {
	    return "HS";
	  } else {
	    return "@"+formatter.format(hashValue);
	  }
	}

	/**
	 * Describes the position in steps from the nearest hash mark or side line.
	 *
	 * @param toInch float
	 * @return String
	 */
	public String describePosition(float toInch) {
	  String relative = "";

	  CountEntry ourLine = findNearestLine(CountEntry.SIDE_HASH_MARK, toInch);
	  float ourLinePosition = 0f;
	  String ourLineDescription = "";
	  if (ourLine!=null) {
	    ourLinePosition = ourLine.getPosition();
	    ourLineDescription = ourLine.getLabel();
	  }

	  // Measures and truncates as describeLocation does, but across the field with yScale. Here
	  // the unit is always "stps", and zero steps reads only "on".
	  float distance = Math.abs((toInch - ourLinePosition) * fieldModel.getProjection().yScale);
	  float steps = 0f;
	  String inOut = "on";

	  if (precision == PRECISION_WHOLE) {
	    steps = (float)(new Float(distance).intValue());
	  } else if (precision == PRECISION_HALF) {
	    float increment = 0.5f;
	    steps = (float)(new Float(distance/increment).intValue()) * increment;
	  } else if (precision == PRECISION_QUARTER) {
	    float increment = 0.25f;
	    steps = (float)(new Float(distance/increment).intValue()) * increment;
	  } else {
	    float increment = 0.125f;
	    steps = (float)(new Float(distance/increment).intValue()) * increment;
	  }

	  if (steps != 0f) {
	    // For a line on the negative side, a more negative point is behind; for a line at or above
	    // 0, a larger position is in front.
	    if (ourLinePosition < 0f) {
	      if (toInch < ourLinePosition)
	        inOut = "behind";
	      else if (toInch > ourLinePosition)
	        inOut = "in frnt of";
	    } else if (ourLinePosition >= 0f) {
	      if (toInch > ourLinePosition)
	        inOut = "in frnt of";
	      else if (toInch < ourLinePosition)
	        inOut = "behind";
	    }
	  }
	  relative = inOut;
	  if (steps != 0f)
	    relative = steps + " stps " + inOut;

	  // An unlabelled line is a hash named by its sign, a label "0" is a side line, and any other
	  // label is read as a yard line. A "0" label at position 0 falls through to "0 yard line".
	  if ((ourLineDescription.length()==0) && (ourLinePosition < 0f)) {
	    relative = relative + " " + visitorName + " hash (" + formatHashMark(ourLinePosition) + ")";
	  } else if ((ourLineDescription.length()==0) && (ourLinePosition > 0f)) {
	    relative = relative + " " + homeName + " hash (" + formatHashMark(ourLinePosition) + ")";
	  } else if ((ourLineDescription.length()==0) && (ourLinePosition == 0f)) {
	    relative = relative + " middle field";
	  } else if ((ourLineDescription.equals("0")) && ourLinePosition > 0f) {
	    relative = relative + " " + homeName + " side line";
	  } else if ((ourLineDescription.equals("0")) && ourLinePosition < 0f) {
	    relative = relative + " " + visitorName + " side line";
	  } else {
	    relative = relative + " " + ourLineDescription + " yard line";
	  }
	  return relative;
	}

	/**
	 * Any code other than the four SIDE values gives an empty string.
	 */
	public String sideName(int siden) {
	  if (siden==SIDE_LEFT) {
      return leftName;
    } else	if (siden==SIDE_RIGHT) {
      return rightName;
    } else if (siden==SIDE_VISITOR) {
      return visitorName;
    } else if (siden==SIDE_HOME) {
      return homeName;
    } else {
      return "";
    }
	}

	public void setPrecision(int level) {
	  precision = level;
	}

	/**
	 * Matching ignores case, and an unrecognised name leaves the precision unchanged.
	 */
	public void setPrecisionByName(String levelName) {
        if (levelName.equalsIgnoreCase("whole")) setPrecision(PRECISION_WHOLE);
        if (levelName.equalsIgnoreCase("half")) setPrecision(PRECISION_HALF);
        if (levelName.equalsIgnoreCase("quarter")) setPrecision(PRECISION_QUARTER);
        if (levelName.equalsIgnoreCase("eighth")) setPrecision(PRECISION_EIGHTH);
    }

    /**
     * An unknown level gives an empty string.
     */
    public static String precisionName(int n) {
      if (n==PRECISION_WHOLE) return "whole";
      if (n==PRECISION_HALF) return "half";
      if (n==PRECISION_QUARTER) return "quarter";
      if (n==PRECISION_EIGHTH) return "eighth";
      return "";
    }

    /**
    * Returns the formatters precision, i.e. half, whole, quarter, eighth
    * @return String
    */
    public String currentPrecisionName() {
      return precisionName(precision);
	}

	/**
	 * Sets the names used to describe each side of the field.
	 * @param _leftName String
	 * @param _rightName String
	 * @param _visitorName String
	 * @param _homeName String
	 */
	public void setTeamNames(String _leftName, String _rightName, String _visitorName, String _homeName) {
	  leftName = _leftName;
	  rightName = _rightName;
	  visitorName = _visitorName;
	  homeName = _homeName;
	}

}
