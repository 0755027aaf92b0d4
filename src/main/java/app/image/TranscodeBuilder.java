/*
 * Final, body-less subclass of TranscodeRequestBase that binds its self type to TranscodeBuilder
 * itself.
 */
package app.image;

public final class TranscodeBuilder<TranscodeType>
        extends TranscodeRequestBase<TranscodeBuilder<TranscodeType>, TranscodeType> {
}
