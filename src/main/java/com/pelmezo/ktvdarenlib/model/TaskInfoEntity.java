package com.pelmezo.ktvdarenlib.model;

/**
 * A task of the task list (JSON): its description, the K coins it gives and the progress in percent.
 */
public class TaskInfoEntity implements IUnconfusable {

	private String desc;
	private int kpoint;
	private int progress;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getKpoint() {
		return kpoint;
	}

	public void setKpoint(int kpoint) {
		this.kpoint = kpoint;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

}
