/*
 * Abstract task base that inherits everything from ReactAssertions and declares no members.
 */
package unnamed;

public abstract class BaseTask extends ReactAssertions {}
