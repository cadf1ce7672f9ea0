package com.ixtefen.vetvchannel.webservices.models;

/**
 * Base class for web services models
 */
public class BaseWsModel {

}
