package galrivio.resources;

/**
 * Auxiliary (and only package internal) class used as anchor to access the resource files of
 * this package.
 */
class ServerResourcesHelper {
}
