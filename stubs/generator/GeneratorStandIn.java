/*
 * Stand-in for the generator at the far end of the SPP link: it reads the app's queries and
 * commands from one stream and writes the generator's replies to another, keeping a small state.
 */
package generator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GeneratorStandIn {
	private volatile boolean running;
	private volatile int speedStep = 1;
	private volatile int alarmCode1;
	private volatile int alarmCode2;
	private volatile int customerCode;
	private volatile float vo1 = 230f, cu1 = 4f, vo2 = 230f, cu2 = 4f, battery = 12.5f, oil = 80f;
	private volatile float runTime = 1.5f, currentTime = 0.5f, historyTime = 120f, baoyangTime = 30f;
	private volatile boolean stopped;

	public GeneratorStandIn(int customerCode) {
		this.customerCode = customerCode;
	}

	/** Answers what arrives on commands through replies, on a thread of its own, until stop(). */
	public GeneratorStandIn attach(final InputStream commands, final OutputStream replies) {
		Thread thread = new Thread(() -> {
			ByteArrayOutputStream pending = new ByteArrayOutputStream();
			try {
				while (!stopped) {
					int size = commands.available();
					if (size == 0) {
						Thread.sleep(20);
						continue;
					}
					byte[] read = new byte[size];
					pending.write(read, 0, commands.read(read));
					byte[] frame = pending.toByteArray();
					int used = answer(frame, replies);
					pending.reset();
					pending.write(frame, used, frame.length - used);
				}
			} catch (IOException | InterruptedException e) {
				stopped = true;
			}
		}, "generator-stand-in");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public void stop() {
		stopped = true;
	}

	/** Answers each whole frame at the head of the bytes; returns how many bytes it used. */
	private int answer(byte[] in, OutputStream out) throws IOException {
		int at = 0;
		while (at + 2 <= in.length && in[at] == '$') {
			char code = (char) in[at + 1];
			int length = code == 'd' ? 3 : code == 'm' ? 15 : 2;
			if (at + length > in.length) {
				break;
			}
			out.write(reply(code, in, at + 2));
			out.flush();
			at += length;
		}
		return at < in.length && in[at] != '$' ? in.length : at;
	}

	private synchronized byte[] reply(char code, byte[] in, int dataAt) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		switch (code) {
		case 'a':
			putShort(out, running ? vo1 * 16 : 0);
			putShort(out, running ? cu1 * 16 : 0);
			putShort(out, running ? vo2 * 16 : 0);
			putShort(out, running ? cu2 * 16 : 0);
			putShort(out, running ? vo1 * cu1 : 0);
			putShort(out, running ? vo2 * cu2 : 0);
			putShort(out, running ? 50 * 16 : 0);
			return out.toByteArray();
		case 'b':
			putShort(out, running ? 2400 + 600 * speedStep : 0);
			putShort(out, oil * 64);
			putShort(out, battery * 64);
			out.write(speedStep);
			out.write(alarmCode1);
			out.write(alarmCode2);
			out.write(customerCode);
			out.write(0);
			out.write(0);
			out.write(0);
			return out.toByteArray();
		case 'c':
			putShort(out, runTime * 16);
			putShort(out, currentTime * 16);
			putShort(out, historyTime * 16);
			putShort(out, baoyangTime * 16);
			putShort(out, 1);
			return out.toByteArray();
		case 'd':
			running = in[dataAt] == 0x00;
			break;
		case 'e':
		case 'f':
		case 'g':
			speedStep = code - 'e' + 1;
			break;
		case 'm':
			vo1 = getShort(in, dataAt) / 16f;
			cu1 = getShort(in, dataAt + 2) / 16f;
			vo2 = getShort(in, dataAt + 4) / 16f;
			cu2 = getShort(in, dataAt + 6) / 16f;
			battery = getShort(in, dataAt + 8) / 64f;
			oil = getShort(in, dataAt + 10) / 64f;
			break;
		default:
			break;
		}
		return new byte[] { 'O', 'K' };
	}

	private static void putShort(ByteArrayOutputStream out, float value) {
		int v = Math.round(value);
		out.write(v & 0xff);
		out.write((v >> 8) & 0xff);
	}

	private static int getShort(byte[] in, int at) {
		return (in[at] & 0xff) | ((in[at + 1] & 0xff) << 8);
	}

	public boolean isRunning() {
		return running;
	}

	public int getSpeedStep() {
		return speedStep;
	}

	public synchronized void setAlarmCodes(int alarmCode1, int alarmCode2) {
		this.alarmCode1 = alarmCode1;
		this.alarmCode2 = alarmCode2;
	}

	public synchronized void setCustomerCode(int customerCode) {
		this.customerCode = customerCode;
	}
}
