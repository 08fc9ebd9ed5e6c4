/*
 * Holds one filter stage's design inputs and the coefficients that FilterDesign computes from
 * them. Setters only store inputs, so a design method must run again before the coefficients or
 * responseDb reflect a change. The constructor sets cutoff 20, gain 0 dB and q 1; centerFrequency
 * and peakGainDb start at 0.
 */
package cyrovio.jsdsp.filter;

public class BiquadFilter {
	public double doubledSampleRate;
	double numerator0;
	double numerator1;
	double numerator2;
	double denominator0;
	double denominator1;
	double denominator2;
	public double cutoffFrequency;
	public double centerFrequency;
	public double peakGainDb;
	public double gainDb;
	public double q;
	public double sampleRate;

	public BiquadFilter(double sampleRate) {
		this.cutoffFrequency = 20.0;
		this.gainDb = 0.0;
		this.q = 1.0;
		this.sampleRate = sampleRate;
	}

	public void setPeakGainDb(double peakGainDb) {
		this.peakGainDb = peakGainDb;
	}

	public void setCutoffFrequency(double cutoffFrequency) {
		this.cutoffFrequency = cutoffFrequency;
	}

	public void setCenterFrequency(double centerFrequency) {
		this.centerFrequency = centerFrequency;
	}


	public void setGainDb(double gainDb) {
		this.gainDb = gainDb;
	}

	public void setQ(double q) {
		this.q = q;
	}
}
