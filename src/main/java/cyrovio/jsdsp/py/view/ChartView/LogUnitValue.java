/*
 * Holds a whole number reduced to one leading digit times a power of ten, used as grid tick
 * positions. nextUnit walks digits 1 to 9 within each decade.
 */
package cyrovio.jsdsp.py.view.ChartView;

public class LogUnitValue {
    public double value;
    public int exponent;
    public int digit;
    public double normalized;

    public LogUnitValue(){

    }

    /**
     * The exponent is the floor of log10, and the digit is cut to an int. 25 gives exponent 1,
     * digit 2, normalized 2.5 and value 20.
     */
    public LogUnitValue(int value){
        int v = value;
        this.exponent = exponentOf(value);
        v = (int) Math.pow(10,this.exponent);
        this.digit = value / v;
        this.normalized = (double) value / v;
        this.value = valueOf(exponent,this.digit );
    }

    public LogUnitValue(int exponent,int digit){
        this.exponent = exponent;
        this.digit = digit;
        this.normalized = this.digit;
        this.value = valueOf(this.exponent,this.digit);
    }

    public static double valueOf(int exponent,int digit){
        double p = Math.pow(10,exponent);
        return p * digit;
    }

    public static int exponentOf(int value){
        return (int) Math.log10(value);
    }

    // Steps to the next leading digit, carrying into the next decade after 9.
    public static LogUnitValue nextUnit(LogUnitValue u){
        int digit = u.digit + 1;
        int exp = 0;

        // Past 9 the digit carries into the next decade. Digit 9 becomes 10, so exp is 1, the
        // exponent goes up by one and the digit becomes 1, for example 90 to 100.
        if(digit > 9){
            exp = digit/9;
            int mod = digit % 9;
            if(mod == 0) exp -= 1;
        }
        int expr = u.exponent + exp;
        digit -= exp * 9;

        return new LogUnitValue(expr,digit);
    }

    public String label(){
        // Values of 1000 or more are shown in thousands: 20000 gives "20k", 500 gives "500".
        if(value>=1000) return ""+((int)value)/1000 +"k";
        return ""+((int)value);
    }

    @Override
    public String toString() {
        String v = "" + this.value, exp = "" + this.exponent;
        String d = "" + this.digit;
        String sd = "" + this.normalized;
        return "mValue:"+v + " [" + exp + "," + d + "," + sd + "]";
    }
}
