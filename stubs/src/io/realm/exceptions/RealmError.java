// Stand-in for io.realm.exceptions.RealmError, which no registry serves for a desktop JVM: an unrecoverable store error.
package io.realm.exceptions;

public class RealmError extends Error {
}
