package com.jallera.kit;

import com.galtefen.commons.xml.DomReader;
import com.galtefen.vdoc.agent.domain.Agent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.KitHost;
import standin.Store;

/**
 * Base of the kit's tests: each test starts the launcher on an example data file and runs kit
 * classes through it, as the host does.
 */
public abstract class KitTest {

	protected KitHost host;

	/** The data file the tests of the class run on. */
	protected String data() {
		return "../example/data.json";
	}

	/** Starts from the data alone: the files the jobs wrote before are removed. */
	@BeforeEach
	void loadData() throws Exception {
		FileUtils.deleteDirectory(new File("target/example"));
		host = new KitHost(Path.of(data()));
	}

	@AfterEach
	void stopServers() {
		host.close();
	}

	protected Object run(String className, String... words) throws Exception {
		return host.run(className, words);
	}

	/** Adds an agent of that class and standard configuration to the host, as an administrator would. */
	protected void agent(String name, String className, String configuration) {
		Store.get().add(new Agent(name, className, DomReader.stdRead(configuration.getBytes(StandardCharsets.UTF_8)).getDocumentElement()));
	}

	/** True when a line printed by the launcher contains the text. */
	protected boolean printed(String text) {
		return host.getReport().stream().anyMatch(line -> line.contains(text));
	}
}
