/*
 * Contract for turning a response string into an instance of a given class.
 */
package com.soltenix.wenji.partner.network;

public interface IGenericsSerializator {
    <T> T transform(String response, Class<T> classOfT);
}
