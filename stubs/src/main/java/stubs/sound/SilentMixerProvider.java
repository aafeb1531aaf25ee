/*
 * Stand-in for a sound device on machines that have none: registered as a MixerProvider, it
 * offers one mixer whose lines take PCM and discard it at the real rate of its format.
 */
package stubs.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {

    private static final SilentMixer MIXER = new SilentMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {MIXER.getMixerInfo()};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info.equals(MIXER.getMixerInfo())) {
            return MIXER;
        }
        throw new IllegalArgumentException("Not a silent mixer: " + info);
    }
}
