package com.allalin.articlelibrary.data.retrofit.models

/**
 * The application call as a type of its own; the call's body is read into
 * TWXProjectWithRelations, so this carries no fields.
 */
class Application
