/*
 * Sets two analog outputs in one single-sample buffered run, then reads four analog inputs once
 * and prints each in volts, stopping with an exception when either step fails.
 */
import Automation.BDaq.*;

/**
 * Writes 3.0 V on AO 0 and -2.5 V on AO 1 of device 0, then reads AI channels 0..3 back.
 */
public class ReadBack {
	public static void main(String[] args) throws Exception {
		BufferedAoCtrl ao = new BufferedAoCtrl();
		ao.setSelectedDevice(new DeviceInformation(0));
		ao.getScanChannel().setStart(0);
		ao.getScanChannel().setCount(2);
		ao.getScanChannel().setSamples(1);
		ErrorCode ret = ao.SetData(2, new double[] { 3.0, -2.5 });
		if (ret == ErrorCode.Success)
			ret = ao.RunOnce();
		// Cleanup comes before the check, so the output control is released even when SetData or
		// RunOnce failed.
		ao.Cleanup();
		if (ret != ErrorCode.Success)
			throw new Exception("Output failed: " + ret);

		InstantAiCtrl ai = new InstantAiCtrl();
		ai.setSelectedDevice(new DeviceInformation(0));
		double[] data = new double[4];
		ret = ai.Read(0, 4, data);
		ai.Cleanup();
		if (ret != ErrorCode.Success)
			throw new Exception("Input failed: " + ret);
		for (int ch = 0; ch < data.length; ++ch)
			System.out.printf("AI %d: %.3f V%n", ch, data[ch]);
	}
}
