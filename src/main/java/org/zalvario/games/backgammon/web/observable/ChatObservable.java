/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package org.zalvario.games.backgammon.web.observable;

public class ChatObservable {
}
