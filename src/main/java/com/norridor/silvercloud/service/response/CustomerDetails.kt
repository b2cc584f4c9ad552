/*
 * Holds one customer's username, first and last names, email, and integer account and user ids,
 * all immutable.
 */
package com.norridor.silvercloud.service.response

data class CustomerDetails(val username: String,
                           val  firstName:String,
                           val  LastName:String,
                           val  useremail:String,
                           val accountId:Int,
                           val userId:Int
)
