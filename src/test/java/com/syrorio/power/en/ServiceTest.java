package com.syrorio.power.en;

import com.welbevan.comm.service.BluetoothLeService;

import generator.GeneratorStandIn;

import org.junit.After;
import org.junit.Before;

/** A test with the service bound; it unlinks at the end, so no poll thread outlives its test. */
abstract class ServiceTest {
	BluetoothLeService service;
	GeneratorStandIn generator;

	@Before
	public void bindService() {
		service = TestHost.bindService();
	}

	@After
	public void unlink() {
		// Ending the link stops its poll thread before the next test starts.
		service.disCon();
		// Only tests that link set a generator.
		if (generator != null) {
			generator.stop();
		}
	}
}
