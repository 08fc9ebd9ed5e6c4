/*
 * Runs on the worker thread, computes the channel's total gain at each sample frequency into the
 * axis, then posts the redraw to the main handler.
 */
package cyrovio.jsdsp.py.view.ChartView;

class GainComputeTask implements Runnable
{
    final ChartView chartView;
    GainComputeTask(ChartView chartView){
        this.chartView = chartView;
    }
    @Override
    public void run() {

        for(int i=0;i<chartView.axis.sampleCount;i++){
            double freq = chartView.axis.sampleFreqs[i];
            double gain = chartView.channel.computeTotalGain(freq);
            chartView.axis.sampleGains[ i] = gain;
        }
        chartView.mainHandler.post(chartView.invalidateTask);
    }
}
