/*
 * Stand-in for the driver app's backend, which can't be had: the REST calls of web/*WebInterface
 * (all POST, values as query parameters, the login's as a form) and the Socket.IO events of the app,
 * with its state in memory. Its own calls under stub/ add drivers and reports and show the state, for tries and tests.
 * Start: node stubs/server.js [port]   (port 3000 unless given, the manifest's baseUrlApi)
 */
const http = require('http');
const { URL } = require('url');

const port = Number(process.argv[2] || 3000);
const drivers = [];
const reports = [];
const events = [];
let lastDriverId = 0;
let lastNotificationId = 0;

function findDriver(id) {
    return drivers.find(driver => driver._id === String(id));
}

function setOnline(id, online) {
    const driver = findDriver(id);
    if (driver) {
        driver.online = online;
    }
}

function updateReport(notificationId, changes) {
    const report = reports.find(report => report.notificationId === Number(notificationId));
    return report && Object.assign(report, changes);
}

const routes = {
    'POST /drivers/v2/login': (q, form) => {
        const driver = drivers.find(driver => driver.email === form.email && driver.password === form.password);
        return driver ? { success: true, user: { _id: driver._id, name: driver.name, email: driver.email } } : { success: false };
    },
    'POST /reports/driver': q => reports.filter(report => report.driverId === q.driverId),
    'POST /reports/open': q => updateReport(q.notificationId, { opened: true }),
    'POST /reports/answer': q => updateReport(q.reportId, { answered: true, accepted: q.answer === 'true' }),
    'POST /reports/vehicle-plate': q => updateReport(q.reportId, { paxVehiclePlate: q.vehiclePlate }),
    'POST /reports/finish': q => updateReport(q.notificationId, { finished: true }),

    'POST /stub/drivers': q => {
        const driver = { _id: String(++lastDriverId), name: q.name, email: q.email, password: q.password, online: false, position: null };
        drivers.push(driver);
        return driver;
    },
    'POST /stub/reports': q => {
        const report = {
            notificationId: ++lastNotificationId, driverId: q.driverId, title: q.title, message: q.message,
            address: q.address, paxAddress: q.paxAddress, createdAt: new Date().toISOString(),
            paxVehiclePlate: null, opened: false, answered: false, accepted: false, finished: false
        };
        reports.push(report);
        io.emit('user.' + q.driverId + '.report', { message: report.message, title: report.title, notificationId: report.notificationId });
        return report;
    },
    'GET /stub/state': () => ({ drivers, reports, events })
};

const server = http.createServer((request, response) => {
    let form = '';
    request.on('data', chunk => form += chunk);
    request.on('end', () => {
        const url = new URL(request.url, 'http://localhost');
        const route = routes[request.method + ' ' + url.pathname.replace(/\/+$/, '')];
        const body = route && route(Object.fromEntries(url.searchParams), Object.fromEntries(new URLSearchParams(form)));
        response.writeHead(body ? 200 : 404, { 'Content-Type': 'application/json' });
        response.end(JSON.stringify(body || { error: 'not found' }));
    });
});

const io = require('socket.io')(server);

const socketEvents = {
    'driver-online': id => setOnline(id, true),
    'driver-offline': id => setOnline(id, false),
    'update-location': json => {
        const location = JSON.parse(json);
        const driver = findDriver(location.userId);
        if (driver) {
            driver.position = { latitude: location.latitude, longitude: location.longitude };
        }
    },
    'report-answered': () => {}
};

io.on('connection', socket => {
    Object.keys(socketEvents).forEach(name => socket.on(name, data => {
        console.log(name + ' ' + (typeof data === 'string' ? data : JSON.stringify(data)));
        events.push({ event: name, data });
        socketEvents[name](data);
    }));
});

server.listen(port, () => console.log('stub backend listening on port ' + port));
