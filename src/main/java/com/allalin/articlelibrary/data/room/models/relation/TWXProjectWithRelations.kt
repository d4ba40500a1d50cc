/*
 * Room result row for one project, with the project embedded. Each relation list holds the rows of
 * its table whose projectId equals the project's id. An entitlement token is embedded from the
 * same query row. equals compares all of these by content, so two loads of an unchanged project
 * compare equal.
 */
package com.allalin.articlelibrary.data.room.models.relation

import androidx.room.Embedded
import androidx.room.Relation
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXDuration
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import java.util.Objects

class TWXProjectWithRelations {

    @Embedded
    var project: TWXProject? = null

    @Relation(parentColumn = "id", entityColumn = "projectId")
    var items: MutableList<TWXContentItem>? = null

    @Relation(parentColumn = "id", entityColumn = "projectId")
    var collections: MutableList<TWXCollection>? = null

    @Relation(parentColumn = "id", entityColumn = "projectId")
    var collectionStyles: MutableList<TWXCollectionStyle>? = null

    @Relation(parentColumn = "id", entityColumn = "projectId")
    var itemStyles: MutableList<TWXItemStyle>? = null

    @Relation(parentColumn = "id", entityColumn = "projectId")
    var fonts: MutableList<TWXCustomFont>? = null

    @Relation(parentColumn = "id", entityColumn = "projectId")
    var durations: MutableList<TWXDuration>? = null

    /**
     * Holds the token column read from the project's query row, next to the embedded project
     * columns.
     */
    class Entitlement {
        var token: String? = null
    }

    /**
     * Room sets this to null when every column of the embedded class is null, which is why equals
     * reads the token through ?.
     */
    @Embedded
    var entitlements: Entitlement? = null

    /**
     * Overloads Any.equals rather than overriding it, so == and collection lookups still compare
     * by identity.
     */
    fun equals(project: TWXProjectWithRelations): Boolean {
        // Compares the embedded project, each relation list and the entitlement token by content.
        return Objects.equals(this.project, project.project) &&
            Objects.equals(items, project.items) &&
            Objects.equals(collections, project.collections) &&
            Objects.equals(collectionStyles, project.collectionStyles) &&
            Objects.equals(itemStyles, project.itemStyles) &&
            Objects.equals(fonts, project.fonts) &&
            Objects.equals(durations, project.durations) &&
            Objects.equals(entitlements?.token, project.entitlements?.token)
    }
}
