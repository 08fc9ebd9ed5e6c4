/*
 * Computes biquad coefficients into BiquadFilter stages and evaluates their response in dB. Each
 * design method reads sampleRate and gainDb, plus either centerFrequency (fixed-shape designs) or
 * cutoffFrequency and q (variable-Q and peaking). It writes doubledSampleRate and the coefficient
 * fields that responseDb later reads. Two-stage methods split one slope across stageA and stageB,
 * each designed from its own fields, so they form one consistent filter only when given the same
 * frequency and gain. Coefficients are not divided by denominator0; responseDb takes a ratio of
 * magnitudes, in which that scale would cancel.
 */
package cyrovio.jsdsp.filter;

public class FilterDesign {
	
	// Magnitude of n0 + n1*e^(-jx) + n2*e^(-2jx)
	public static double magnitude(double x, double n0, double n1, double n2) {
		// Uses cos 2x = cos²x − sin²x and sin 2x = 2 sin x cos x, so im is −(n1 sin x + n2 sin
		// 2x). At x = 0 the result is |n0+n1+n2|, and at x = π it is |n0−n1+n2|.
		final double cos_x = Math.cos(x);
		final double sin_x = Math.sin(x);
		final double re = n0 + n1 * cos_x + n2 * (cos_x * cos_x - sin_x * sin_x);
		final double im = 0 - (n1 + n2 * 2 * cos_x) * sin_x;
		return Math.sqrt(re * re + im * im);
	}

	// Response of the filter at the given frequency, in dB
	public static float responseDb(double frequency, BiquadFilter filter) {
		// A null filter reads as a flat 0 dB.
		if (null == filter)
			return 0;

		// Maps the frequency to a digital angle by x = 2·atan(2πf/doubledSampleRate). At 48000 Hz,
		// 1000 Hz gives x ≈ 0.1307 rad, close to 2π·1000/48000 ≈ 0.1309. By contrast, 24000 Hz
		// gives about 2.008 rad rather than π.
		final double x = 2 * Math.atan(frequency * 2 * Math.PI / filter.doubledSampleRate);

		double numerate = magnitude(x, filter.numerator0, filter.numerator1, filter.numerator2);
		double denominate = magnitude(x, filter.denominator0, filter.denominator1, filter.denominator2);
		return (float)(20 * Math.log10(numerate / denominate));
	}

	public static void designHighPassBessel12(BiquadFilter filter) {
		
		// doubledSampleRate is 2/ts, that is 2·sampleRate (96000 at 48000 Hz); every design method
		// sets it the same way.
		final double ts = 1 / filter.sampleRate;
		filter.doubledSampleRate = 2 / ts;

		// k = 10^(gainDb/20) scales only the numerator; 6 dB gives k ≈ 1.995.
		final double k = Math.pow(10.0, filter.gainDb / 20.0);
		// t is the design angle in radians: 1000 Hz at 48000 Hz gives t ≈ 0.1309.
		final double t = filter.centerFrequency * 2 * Math.PI / filter.sampleRate;
		// alpha = sin t/(2Q) with Q = 1/√3 ≈ 0.577.
		final double alpha = Math.sin(t) / (2 * (1 / Math.pow(3.0, 0.5)));

		// This denominator (1 + alpha, −2cos t, 1 − alpha) is shared by every second-order design
		// here except the peaking EQ.
		filter.denominator0 = 1 + alpha;
		filter.denominator1 = 0 - 2 * Math.cos(t);
		filter.denominator2 = 1 - alpha;
		// High-pass zeros: b0 = b2 = −b1/2 makes b0+b1+b2 = 0, so DC is cut. At x = π the ratio is
		// 2(1+cos t)k/(2+2cos t) = k.
		filter.numerator1 = 0 - (Math.cos(t) + 1) * k;
		filter.numerator0 = 0 - filter.numerator1 / 2;
		filter.numerator2 = filter.numerator0;
	}

	public static void designHighPassButterworthStage(BiquadFilter filter, int poles, int index) {
		final double ts = 1 / filter.sampleRate;
		filter.doubledSampleRate = 2 / ts;

		final double k = Math.pow(10.0, filter.gainDb / 20.0);
		final double t = filter.centerFrequency * 2 * Math.PI / filter.sampleRate;
		// Q = 1/(2·sin(π(index+0.5)/poles)). With poles 4, Q ≈ 1.307 for index 0 and ≈ 0.541 for
		// index 1; poles 3 with index 0 gives Q = 1.
		final double alpha = Math.sin(t) / (2 * (1 / (2 * Math.sin(Math.PI / poles * (index + 0.5D)))));

		filter.denominator0 = 1 + alpha;
		filter.denominator1 = 0 - 2 * Math.cos(t);
		filter.denominator2 = 1 - alpha;
		filter.numerator1 = 0 - (Math.cos(t) + 1) * k;
		filter.numerator0 = 0 - filter.numerator1 / 2;
		filter.numerator2 = filter.numerator0;
	}

	public static void designHighPassBessel18(BiquadFilter stageA, BiquadFilter stageB) {
		// Puts a first-order stage in stageA and the Q ≈ 0.577 section in stageB.
		designHighPassFirstOrder(stageA);
		designHighPassBessel12(stageB);
	}

	public static void designLowPassBessel12(BiquadFilter filter) {
		
		final double ts = 1 / filter.sampleRate;
		filter.doubledSampleRate = 2 / ts;

		final double k = Math.pow(10.0, filter.gainDb / 20.0);
		final double t = filter.centerFrequency * 2 * Math.PI / filter.sampleRate;
		final double alpha = Math.sin(t) / (2 * (1 / Math.pow(3.0, 0.5)));

		filter.denominator0 = 1 + alpha;
		filter.denominator1 = 0 - 2 * Math.cos(t);
		filter.denominator2 = 1 - alpha;
		// Low-pass zeros: b0 = b2 = b1/2 makes b0−b1+b2 = 0 at x = π. At DC the ratio is 2(1−cos
		// t)k/(2−2cos t) = k.
		filter.numerator1 = (1 - Math.cos(t)) * k;
		filter.numerator0 = filter.numerator1 / 2;
		filter.numerator2 = filter.numerator0;
	}

	public static void designLowPassButterworthStage(BiquadFilter filter, int poles, int index) {
		final double ts = 1 / filter.sampleRate;
		filter.doubledSampleRate = 2 / ts;

		final double k = Math.pow(10.0, filter.gainDb / 20.0);
		final double t = filter.centerFrequency * 2 * Math.PI / filter.sampleRate;
		final double alpha = Math.sin(t) / (2 * (1 / (2 * Math.sin(Math.PI / poles * (index + 0.5)))));

		filter.denominator0 = 1 + alpha;
		filter.denominator1 = 0 - 2 * Math.cos(t);
		filter.denominator2 = 1 - alpha;
		filter.numerator1 = (1 - Math.cos(t)) * k;
		filter.numerator0 = filter.numerator1 / 2;
		filter.numerator2 = filter.numerator0;
	}

	public static void designHighPassBessel24(BiquadFilter stageA, BiquadFilter stageB) {
		// Both stages get the same Q ≈ 0.577 section.
		designHighPassBessel12(stageA);
		designHighPassBessel12(stageB);
	}

	public static void designHighPassFirstOrder(BiquadFilter filter) {
		final double ts = 1 / filter.sampleRate;
		filter.doubledSampleRate = 2 / ts;

		final double k = Math.pow(10.0, filter.gainDb / 20.0);
		final double t = filter.centerFrequency * 2 * Math.PI / filter.sampleRate;

		// denominator2 and numerator2 keep their earlier values, which are 0 on a stage never
		// given a second-order design. b1 = −b0 cuts DC, and at x = π the ratio is 2(1+cos
		// t)k/(2+2cos t) = k.
		filter.denominator0 = Math.sin(t) + Math.cos(t) + 1;
		filter.denominator1 = Math.sin(t) - Math.cos(t) - 1;
		filter.numerator0 = (1 + Math.cos(t)) * k;
		filter.numerator1 = -filter.numerator0;
	}

	public static void designLowPassBessel18(BiquadFilter stageA, BiquadFilter stageB) {
		designLowPassFirstOrder(stageA);
		designLowPassBessel12(stageB);
	}

	public static void designHighPassButterworth12(BiquadFilter filter) {
		
		final double ts = 1 / filter.sampleRate;
		filter.doubledSampleRate = 2 / ts;

		final double k = Math.pow(10.0, filter.gainDb / 20.0);
		final double t = filter.centerFrequency * 2 * Math.PI / filter.sampleRate;
		// Q = 1/√2 ≈ 0.707, the value the stage formula gives for poles 2, index 0.
		final double alpha = Math.sin(t) / (2 * (1 / Math.pow(2.0, 0.5)));

		filter.denominator0 = 1 + alpha;
		filter.denominator1 = 0 - 2 * Math.cos(t);
		filter.denominator2 = 1 - alpha;
		filter.numerator1 = 0 - (Math.cos(t) + 1) * k;
		filter.numerator0 = 0 - filter.numerator1 / 2;
		filter.numerator2 = filter.numerator0;
	}

	public static void designLowPassBessel24(BiquadFilter stageA, BiquadFilter stageB) {
		designLowPassBessel12(stageA);
		designLowPassBessel12(stageB);
	}

	/**
	 * Like the first-order high-pass, this sets only the first two coefficients of each side. Here numerator0
	 * equals numerator1, which equals k*sin t.
	 */
	public static void designLowPassFirstOrder(BiquadFilter filter) {
		final double ts = 1 / filter.sampleRate;
		filter.doubledSampleRate = 2 / ts;

		final double k = Math.pow(10.0, filter.gainDb / 20.0);
		final double t = filter.centerFrequency * 2 * Math.PI / filter.sampleRate;

		filter.denominator0 = Math.sin(t) + Math.cos(t) + 1;
		filter.denominator1 = Math.sin(t) - Math.cos(t) - 1;
		// At DC the ratio is 2k·sin t/(a0+a1) = 2k·sin t/(2 sin t) = k, and b0 − b1 is 0 at x = π.
		filter.numerator0 = Math.sin(t) * k;
		filter.numerator1 = filter.numerator0;
	}

	public static void designHighPassButterworth18(BiquadFilter stageA, BiquadFilter stageB) {
		designHighPassFirstOrder(stageA);
		// Three poles: a first-order stageA plus the Q = 1 stage.
		designHighPassButterworthStage(stageB, 3, 0);
	}

	public static void designLowPassButterworth12(BiquadFilter filter) {
		final double ts = 1 / filter.sampleRate;
		filter.doubledSampleRate = 2 / ts;

		final double k = Math.pow(10.0, filter.gainDb / 20.0);
		final double t = filter.centerFrequency * 2 * Math.PI / filter.sampleRate;
		final double alpha = Math.sin(t) / (2 * (1 / Math.pow(2.0, 0.5)));

		filter.denominator0 = 1 + alpha;
		filter.denominator1 = 0 - 2 * Math.cos(t);
		filter.denominator2 = 1 - alpha;
		filter.numerator1 = (1 - Math.cos(t)) * k;
		filter.numerator0 = filter.numerator1 / 2;
		filter.numerator2 = filter.numerator0;
	}

	public static void designHighPassButterworth24(BiquadFilter stageA, BiquadFilter stageB) {
		// Stage A gets Q ≈ 1.307 and stage B gets Q ≈ 0.541.
		designHighPassButterworthStage(stageA, 4, 0);
		designHighPassButterworthStage(stageB, 4, 1);
	}

	/**
	 * The variable-Q designs read cutoffFrequency and q, not centerFrequency. A q of 0 makes alpha
	 * infinite.
	 */
	public static void designHighPassVariableQ(BiquadFilter filter) {
		final double ts = 1 / filter.sampleRate;
		filter.doubledSampleRate = 2 / ts;
		final double t = filter.cutoffFrequency * 2 * Math.PI / filter.sampleRate;
		final double k = Math.pow(10.0, filter.gainDb / 20.0);
		final double alpha = Math.sin(t) / (2 * filter.q);

		filter.denominator0 = 1 + alpha;
		filter.denominator1 = 0 - 2 * Math.cos(t);
		filter.denominator2 = 1 - alpha;
		// Example: sampleRate 48000, cutoff 1000 and q 0.7071 give t ≈ 0.1309, alpha ≈ 0.0923, a0
		// ≈ 1.0923 and b1 ≈ −1.991k.
		filter.numerator0 = (Math.cos(t) + 1) * k / 2;
		filter.numerator1 = 0 - (Math.cos(t) + 1) * k;
		filter.numerator2 = (Math.cos(t) + 1) * k / 2;
	}

	public static void designLowPassButterworth18(BiquadFilter stageA, BiquadFilter stageB) {
		designLowPassFirstOrder(stageA);
		designLowPassButterworthStage(stageB, 3, 0);
	}

	public static void designLowPassVariableQ(BiquadFilter filter) {
		final double ts = 1 / filter.sampleRate;
		filter.doubledSampleRate = 2 / ts;

		final double t = filter.cutoffFrequency * 2 * Math.PI / filter.sampleRate;
		final double k = Math.pow(10.0, filter.gainDb / 20.0);
		final double alpha = Math.sin(t) / (2 * filter.q);

		filter.denominator0 = 1 + alpha;
		filter.denominator1 = 0 - 2 * Math.cos(t);
		filter.denominator2 = 1 - alpha;
		filter.numerator0 = (1 - Math.cos(t)) * k / 2;
		filter.numerator1 = (1 - Math.cos(t)) * k;
		filter.numerator2 = (1 - Math.cos(t)) * k / 2;
	}

	public static void designLowPassButterworth24(BiquadFilter stageA, BiquadFilter stageB) {
		designLowPassButterworthStage(stageA, 4, 0);
		designLowPassButterworthStage(stageB, 4, 1);
	}

	/**
	 * gainDb scales the whole numerator, while peakGainDb sets A = 10^(peakGainDb/40), so 6 dB gives A
	 * about 1.413. With peakGainDb 0, A is 1 and the numerator is the denominator times k, giving a
	 * flat response at gainDb.
	 */
	public static void designPeakingEq(BiquadFilter filter) {
		final double ts = 1 / filter.sampleRate;
		filter.doubledSampleRate = 2 / ts;
		final double t = filter.cutoffFrequency * 2 * Math.PI / filter.sampleRate;
		final double k = Math.pow(10.0, filter.gainDb / 20.0);
		final double A = Math.pow(10.0, filter.peakGainDb / 40.0);
		final double alpha = Math.sin(t) / (2 * filter.q);

		// At x = t the numerator reduces to j·2·alpha·A·sin t·k and the denominator to
		// j·2(alpha/A)·sin t. The peak gain is therefore k·A², which is gainDb + peakGainDb in dB.
		filter.denominator0 = 1 + alpha / A;
		filter.denominator1 = 0 - 2 * Math.cos(t);
		filter.denominator2 = 1 - alpha / A;
		filter.numerator0 = (1 + alpha * A) * k;
		filter.numerator1 = 0 - 2 * Math.cos(t) * k;
		filter.numerator2 = (1 - alpha * A) * k;
	}

	public static void designHighPassLinkwitzRiley12(BiquadFilter stageA, BiquadFilter stageB) {
		// Two first-order high-pass stages, each at its own settings.
		designHighPassFirstOrder(stageA);
		designHighPassFirstOrder(stageB);
	}

	public static void designHighPassLinkwitzRiley18(BiquadFilter stageA, BiquadFilter stageB) {
		// A Q ≈ 0.707 section in stageA and a first-order section in stageB.
		designHighPassButterworth12(stageA);
		designHighPassFirstOrder(stageB);
	}

	public static void designHighPassLinkwitzRiley24(BiquadFilter stageA, BiquadFilter stageB) {
		// Two Q ≈ 0.707 sections.
		designHighPassButterworth12(stageA);
		designHighPassButterworth12(stageB);
	}

	public static void designHighPassLinkwitzRiley36(BiquadFilter stageA, BiquadFilter stageB) {
		designHighPassButterworth18(stageA, stageB);
	}

	public static void designHighPassLinkwitzRiley48(BiquadFilter stageA, BiquadFilter stageB) {
		designHighPassButterworth24(stageA, stageB);
	}

	public static void designLowPassLinkwitzRiley12(BiquadFilter stageA, BiquadFilter stageB) {
		// The low-pass methods below mirror the high-pass Linkwitz-Riley compositions above, stage
		// for stage.
		designLowPassFirstOrder(stageA);
		designLowPassFirstOrder(stageB);
	}

	public static void designLowPassLinkwitzRiley18(BiquadFilter stageA, BiquadFilter stageB) {
		designLowPassButterworth12(stageA);
		designLowPassFirstOrder(stageB);
	}

	public static void designLowPassLinkwitzRiley24(BiquadFilter stageA, BiquadFilter stageB) {
		designLowPassButterworth12(stageA);
		designLowPassButterworth12(stageB);
	}

	public static void designLowPassLinkwitzRiley36(BiquadFilter stageA, BiquadFilter stageB) {
		designLowPassButterworth18(stageA, stageB);
	}

	public static void designLowPassLinkwitzRiley48(BiquadFilter stageA, BiquadFilter stageB) {
		designLowPassButterworth24(stageA, stageB);
	}
}
