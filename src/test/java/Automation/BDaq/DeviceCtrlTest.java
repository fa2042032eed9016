/*
 * Tests what all controls share: listing the devices, selecting one by number or by description,
 * access modes, and device events. A control opened in ModeWrite or with reset changes settings,
 * and a ModeRead control sees the changes through the property-changed event and UpdateProperties,
 * but cannot edit them. The tests also check unplugging and plugging back, a failed selection, and
 * that each listener is called once per event and not after it is removed.
 */
package Automation.BDaq;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class DeviceCtrlTest {
	@Test
	public void discoveryAndSelection() throws Exception {
		InstantAiCtrl ai = new InstantAiCtrl();
		ArrayList<DeviceTreeNode> nodes = ai.getSupportedDevices();
		// Only device 0 has an AI module, while both demo devices show up for DI.
		assertEquals(1, nodes.size());
		assertEquals(0, nodes.get(0).DeviceNumber);
		assertEquals("DemoDevice,BID#0", nodes.get(0).Description);
		assertEquals(Arrays.asList(0), nodes.get(0).ModulesIndex);
		InstantDiCtrl di = new InstantDiCtrl();
		nodes = di.getSupportedDevices();
		assertEquals(2, nodes.size());
		assertEquals(1, nodes.get(1).DeviceNumber);
		assertArrayEquals(new AccessMode[] { AccessMode.ModeWrite, AccessMode.ModeWriteWithReset },
			new BufferedAiCtrl().getSupportedModes());

		ai.setSelectedDevice(new DeviceInformation(0));
		assertTrue(ai.getInitialized());
		assertEquals("DemoDevice,BID#0", ai.getSelectedDevice().Description);
		// The number is −1, so the device is chosen by its description alone.
		DeviceInformation byDescription = new DeviceInformation(-1);
		byDescription.Description = "DemoDevice,BID#1";
		di.setSelectedDevice(byDescription);
		assertTrue(di.getInitialized());
		assertEquals(1, di.getSelectedDevice().DeviceNumber);

		ai.Cleanup();
		di.Cleanup();
		assertFalse(ai.getInitialized());
	}

	@Test
	public void failedSelectionLeavesControlUninitialized() throws Exception {
		InstantAiCtrl ai = Demo.Open(new InstantAiCtrl(), 0, AccessMode.ModeWrite);
		for (int number : new int[] { 7, 1 }) { // no device 7; device 1 has no AI
			try {
				ai.setSelectedDevice(new DeviceInformation(number));
				fail("device " + number + " opened");
			} catch (Exception e) {
				// A failed selection leaves the control closed, with device number −1, even after
				// a successful earlier selection.
				assertFalse(ai.getInitialized());
				assertEquals(-1, ai.getSelectedDevice().DeviceNumber);
			}
		}
	}

	@Test
	public void eventsAndRefresh() throws Exception {
		InstantAiCtrl writer = Demo.Reset(new InstantAiCtrl(), 0);
		final InstantAiCtrl reader = Demo.Open(new InstantAiCtrl(), 0, AccessMode.ModeRead);
		final CountDownLatch changed = new CountDownLatch(1);
		final CountDownLatch removed = new CountDownLatch(1);
		final CountDownLatch reconnected = new CountDownLatch(1);
		reader.addPropertyChangedListener((sender, args) -> changed.countDown());
		reader.addRemovedListener((sender, args) -> removed.countDown());
		reader.addReconnectedListener((sender, args) -> reconnected.countDown());

		writer.getChannels()[2].setValueRange(ValueRange.V_Neg5To5);
		Demo.Await(changed);
		// After the change event, the reader calls UpdateProperties before reading, and then sees
		// the writer's new range.
		reader.UpdateProperties();
		assertEquals(ValueRange.V_Neg5To5, reader.getChannels()[2].getValueRange());
		// ModeRead controls cannot edit, so every setter throws ErrorPrivilegeNotHeld.
		assertFalse(reader.CanEditProperty());
		Demo.Throws(ErrorCode.ErrorPrivilegeNotHeld, () -> reader.getChannels()[2].setValueRange(ValueRange.V_0To10));
		Demo.Throws(ErrorCode.ErrorPrivilegeNotHeld, () -> reader.getCjc().setCjcChannel(1));

		InstantAiCtrl unplugged = Demo.Open(new InstantAiCtrl(), 0, AccessMode.ModeRead);
		DemoDevice.Unplug(0);
		// Plugging back in a finally block keeps device 0 present for the later steps and tests,
		// even if an assert fails.
		try {
			Demo.Await(removed);
			assertEquals(ErrorCode.ErrorDeviceNotExist, unplugged.UpdateProperties());
			assertFalse(unplugged.getInitialized());
		} finally {
			DemoDevice.Plug(0);
		}
		Demo.Await(reconnected);

		// Reset brings back the default range of ±10 V.
		Demo.Reset(writer, 0);
		assertEquals(ValueRange.V_Neg10To10, writer.getChannels()[2].getValueRange());
		writer.Cleanup();
		reader.Cleanup();
	}

	@Test
	public void monitorDeliversEachEventOnceUntilUnregistered() throws Exception {
		InstantAiCtrl writer = Demo.Reset(new InstantAiCtrl(), 0);
		InstantAiCtrl reader = Demo.Open(new InstantAiCtrl(), 0, AccessMode.ModeRead);
		final AtomicInteger calls = new AtomicInteger();
		final CountDownLatch changed = new CountDownLatch(1);
		DeviceEventListener counting = (sender, args) -> calls.incrementAndGet();
		DeviceEventListener latch = (sender, args) -> changed.countDown();
		// each add registers the control's handler again
		reader.addPropertyChangedListener(counting);
		reader.addPropertyChangedListener(latch);

		writer.getChannels()[0].setValueRange(ValueRange.V_0To10);
		Demo.Await(changed);
		// Waits long enough for a second, duplicate delivery to show up in calls.
		Thread.sleep(200);
		// Even after two add calls, the counting listener ran only once.
		assertEquals(1, calls.get());

		reader.removePropertyChangedListener(latch);
		reader.removePropertyChangedListener(counting);
		// Both listeners are removed, so this change must not raise the count.
		writer.getChannels()[0].setValueRange(ValueRange.V_Neg10To10);
		Thread.sleep(200);
		assertEquals(1, calls.get());
		writer.Cleanup();
		reader.Cleanup();
	}
}
