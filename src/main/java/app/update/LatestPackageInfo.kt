package app.update

/**
 * The "latest_package_info" object of the login and display-info answers; no field of it is read.
 */
class LatestPackageInfo
