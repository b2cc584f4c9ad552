package com.norridor.silvercloud.service

/**
 * Endpoint root for consent reports, kept with its trailing slash.
 */
const val _URL_ = "https://api.consent-report.example/v2/api/report/"
