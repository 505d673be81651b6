package com.jallera.kit;

import org.junit.jupiter.api.BeforeEach;

import java.nio.file.Path;

import standin.KitHost;

/**
 * Base of the kit's tests: each test starts the launcher on the example data and runs kit classes
 * through it, as the host does.
 */
public abstract class KitTest {

	protected KitHost host;

	@BeforeEach
	void loadExampleData() throws Exception {
		host = new KitHost(Path.of("../example/data.json"));
	}

	protected Object run(String className, String... words) throws Exception {
		return host.run(className, words);
	}
}
