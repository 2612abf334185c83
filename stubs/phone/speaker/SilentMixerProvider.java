/*
 * Stand-in for the phone's speaker: a silent Java Sound mixer, registered through
 * META-INF/services/javax.sound.sampled.spi.MixerProvider, so that MicroEmulator's MMAPI audio
 * (Manager.playTone through a SourceDataLine, players of WAV clips through a Clip) runs to its end
 * at real-time pace on a machine with no sound card. Nothing is heard.
 */
package phone.speaker;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public final class SilentMixerProvider extends MixerProvider {
	private static final SilentMixer MIXER = new SilentMixer();

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { SilentMixer.INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info == null || info.equals(SilentMixer.INFO)) {
			return MIXER;
		}
		throw new IllegalArgumentException("not the silent speaker: " + info);
	}
}
