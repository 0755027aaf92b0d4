/*
 * A checked exception whose message joins the annotation name and the descriptor name, e.g. "The
 * @Min 'age' must be positive".
 */
package app.validation;

import app.descriptor.Descriptor;

import java.lang.annotation.Annotation;

class InvalidAnnotationException extends Exception {
    public InvalidAnnotationException(Descriptor<?> descriptor, Class<? extends Annotation> annotationClass, String expectedString) {
        super(String.format("The @%s '%s' %s", annotationClass.getSimpleName(), descriptor.getName(), expectedString));
    }

}
