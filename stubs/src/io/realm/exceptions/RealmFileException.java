// Stand-in for io.realm.exceptions.RealmFileException, which no registry serves for a desktop JVM: an unchecked store-file error.
package io.realm.exceptions;

public class RealmFileException extends RuntimeException {
}
