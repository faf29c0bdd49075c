/*
 * Defers a SQLite asset-database import that reads both path references and passes them, with the
 * force flag, to the module.
 */
package unnamed

import expo.modules.sqlite.SQLiteModule

class ImportAssetDatabaseLambda(
    private val module: SQLiteModule,
    private val assetPath: AssetPathRef,
    private val dbName: AssetPathRef,
    private val force: Boolean
) : suspend () -> Unit {

    override suspend fun invoke() {
        // Both values are cast unchecked, so a non-String value throws ClassCastException before
        // any import starts.
        val asset = assetPath.value as String
        val db = dbName.value as String
        module.importAssetDatabaseAsync(asset, db, force)
    }
}
