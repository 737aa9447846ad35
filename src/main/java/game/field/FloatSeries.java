package game.field;

import java.util.Vector;

/**
 * A auto-sized series of floating point values.
 */
public class FloatSeries extends Vector
{
    public FloatSeries() {
        super();
    }

    public FloatSeries(float firstValue) {
        super();
        appendValue(firstValue);
    }

    public FloatSeries(FloatSeries fromSeries) {
        super();
        if (fromSeries == null) return;
        baseValue = fromSeries.baseValue;
        for (int i=0; i<fromSeries.size(); i++) {
          appendValue(fromSeries.valueAt(i));
        }
    }

    /**
     * Summed value of all the values in the series.
     * The baseValue is the beginning, 0 or the first value.
     * @return float
     */
    public float total() {
        float result = baseValue;
        for (int i=0; i<size(); i++) {
          result += valueAt(i);
        }
        return result;
    }

    /**
     * Sum all values up to (but not including) the given index.
     * @param index int
     * @return float
     */
    public float sumTo(int index) {
        float result = baseValue;
        for (int i=0; i<index; i++) {
          result += valueAt(i);
        }
        return result;
    }

    /**
     * Creates a new series which contains the difference from
     * this series to difference series.  It must be the same size.
     * The base value is the difference between the base values of
     * both series.
     * @param differenceSeries FloatSeries
     * @return FloatSeries
     */
    public FloatSeries difference(FloatSeries differenceSeries) {
        if (differenceSeries==null) return null;
        if (differenceSeries.size() != size()) return null;

        FloatSeries result = new FloatSeries();
        for (int i=0; i<size(); i++) {
          result.appendValue(valueAt(i) - differenceSeries.valueAt(i));
        }
        result.baseValue = baseValue - differenceSeries.baseValue;
        return result;
    }

    /**
     * Stored in an auto-sized array, this returns the contents
     * of the given value index.
     * @param index int
     * @return float
     */
    public float valueAt(int index) {
        if (size() == 0) return 0f;
        return ((Float)elementAt(Math.min(Math.max(index,0), size()-1))).floatValue();
    }

    /**
     * Set the value at the given index to the specified value.
     * @param value float
     * @param index int
     */
    public void setValueAt(float value, int index) {
        setElementAt(new Float(value), index);
    }

    /**
     * A single value to be appended to the end of the series.
     * @param value float
     * @return float
     */
    public float appendValue(float value) {
        addElement(new Float(value));
        return value;
    }

    /**
     * Scale every section of a series by the multiplier value.
     * Includes the baseValue (though we could chose NOT to).
     * @param multiplier float
     * @return FloatSeries
     */
    public FloatSeries scale(float multiplier) {
        FloatSeries result = new FloatSeries();
        for (int i=0; i<size(); i++) {
          result.appendValue(valueAt(i)* multiplier);
        }
        result.baseValue = baseValue * multiplier;
        return result;
    }

    /**
     * Adds another series of the same length, value by value.
     * The base values are added.
     * @param series FloatSeries
     * @return FloatSeries
     */
    public FloatSeries sum(FloatSeries series) {
        if (series == null) return null;
        FloatSeries result = new FloatSeries();
        for (int i=0; i<series.size(); i++) {
          result.appendValue(valueAt(i) + series.valueAt(i));
        }
        result.baseValue = baseValue + series.baseValue;
        return result;
    }

    /**
     * Create a series which is the same as both supplied series
     * but every datum is moved closer to the specified series
     * by the proportion (normally < 1.0) as specified
     * by t.  That is, t=.5 means the datum must be half way
     * between each side.
     * @param series FloatSeries
     * @param t float
     * @return FloatSeries
     */
    public FloatSeries interpolate(FloatSeries series, float t) {
        if (series == null) return this;
        if (size() != series.size()) return null;
        if (t == 0f) return this;

        FloatSeries result = new FloatSeries();
        for (int i=0; i<size(); i++) {
          float value = valueAt(i);
          float difference = series.valueAt(i) - value;
          result.appendValue(value + (difference * t));
        }
        result.baseValue = baseValue + (series.baseValue - baseValue) * t;
        return result;
    }

    /**
     *  This is a utility function used to reverse the internal order of elements.
     */
    public void reverse() {
       int size = size();
       for (int i = 0; i < size / 2; i++) {
          int otherIndex = size - i - 1;
          Object temp1 = elementAt(i);
          Object temp2 = elementAt(otherIndex);
          setElementAt(temp1, otherIndex);
          setElementAt(temp2, i);
       }
    }

  /**
   * Starting value that the sums begin with.
   */
  public float baseValue = 0f;

}
