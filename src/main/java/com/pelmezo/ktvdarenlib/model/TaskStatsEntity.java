package com.pelmezo.ktvdarenlib.model;

/**
 * The reply to a finished daily task (JSON): the task's name and the K coins given.
 */
public class TaskStatsEntity implements IUnconfusable {

	private String name;
	private int kpoint;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getKpoint() {
		return kpoint;
	}

	public void setKpoint(int kpoint) {
		this.kpoint = kpoint;
	}

}
