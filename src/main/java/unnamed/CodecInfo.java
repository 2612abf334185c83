package unnamed;

/**
 * The audio and video codec the stream service plays with.
 */
public final class CodecInfo {

    public String audioCodec;
    public String videoCodec;

    public CodecInfo(String audioCodec, String videoCodec) {
	this.audioCodec = audioCodec;
	this.videoCodec = videoCodec;
    }
}
