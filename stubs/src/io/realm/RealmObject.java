// Stand-in for io.realm.RealmObject, which no registry serves for a desktop JVM: the base class of stored models.
package io.realm;

public abstract class RealmObject {
}
