package com.ei.webservice;

public interface WebServiceResponseInterface {
}
