package com.rensavan.feature.venue.list
